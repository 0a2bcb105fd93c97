/*
 * Checks DBHelper's offline queue in a Robolectric application context. Pending scores are keyed
 * by game, user and leaderboard and merge into one row that keeps the higher value. Saving the
 * same achievement twice still leaves a single row for it. The queue is emptied first, then read
 * back both as a whole with getPendingDatas and by key with the two pending getters.
 */
package cn.telvebex.gamecommunity.db;

import static org.junit.Assert.assertEquals;

import cn.telvebex.gamecommunity.resource.PendingData;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Offline queue (SavedData): a failed score is kept once per game, user and leaderboard, keeping
 * the higher value, as the login queue does; an achievement is kept once.
 */
@RunWith(RobolectricTestRunner.class)
public class DBHelperPendingTest {

    /**
     * Builds a score row for game "g1" and user "u1". Only the leaderboard and the value vary, so
     * two calls with the same leaderboard hit the same key. The value is stored as its decimal
     * string.
     */
    private static PendingData score(String leaderboardId, long value) {
        PendingData d = new PendingData();
        d.setGameId("g1");
        d.setUserId("u1");
        d.setLeaderboardId(leaderboardId);
        d.setValue(String.valueOf(value));
        return d;
    }

    @Test
    public void pendingScoresMergeToTheHighestAndAchievementsAreKeptOnce() {
        DBHelper db = DBHelper.getHelper(RuntimeEnvironment.getApplication());
        // The helper is shared, so the queue is cleared first; every row count below assumes an
        // empty table.
        db.deletePendingDatas();

        db.savePendingScoreData(score("0", 500));
        // 400 is lower than the queued 500, so the existing row keeps "500" and no second row is
        // added.
        db.savePendingScoreData(score("0", 400));
        List rows = db.getPendingDatas();
        assertEquals(1, rows.size());
        assertEquals("500", ((PendingData) rows.get(0)).getValue());

        // 800 beats the stored 500, so the same single row now reads "800".
        db.savePendingScoreData(score("0", 800));
        assertEquals("800", db.getPendingScoreData("g1", "u1", "0").getValue());
        assertEquals(1, db.getPendingDatas().size());

        PendingData achievement = new PendingData();
        achievement.setGameId("g1");
        achievement.setUserId("u1");
        achievement.setAchievementId("10");
        achievement.setValue("10");
        db.savePendingAchievementData(achievement);
        db.savePendingAchievementData(achievement);
        // Two rows in all: the merged score row plus one achievement row, although the achievement
        // was saved twice.
        assertEquals(2, db.getPendingDatas().size());
        assertEquals("10", db.getPendingAchievementData("g1", "u1", "10").getAchievementId());
    }

}
