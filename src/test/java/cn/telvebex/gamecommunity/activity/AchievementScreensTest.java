/*
 * Starts the achievement screens through CommunitySetup with extras. For each screen it checks the
 * title bar text and the views it must show: the holders of an achievement, the holders of a
 * medal, and one user's achievements. Expected titles are string resources looked up by name, so
 * display text is never hard-coded.
 */
package cn.telvebex.gamecommunity.activity;

import static cn.telvebex.gamecommunity.activity.CommunitySetup.shown;
import static cn.telvebex.gamecommunity.activity.CommunitySetup.string;
import static cn.telvebex.gamecommunity.activity.CommunitySetup.text;
import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Achievement and medal holders, and one user's achievements. */
@RunWith(RobolectricTestRunner.class)
public class AchievementScreensTest {

    @Before
    public void setUp() {
        // Runs before each test, ahead of any CommunitySetup.start call.
        CommunitySetup.init();
    }

    @Test
    public void holdersOfAnAchievementAndOfAMedal() {
        Bundle extras = new Bundle();
        extras.putString("achievementId", "a1");
        // The same extras, holding only achievementId, start both this screen and the medal
        // holders screen below.
        AchievementPlayerActivity players = CommunitySetup.start(AchievementPlayerActivity.class, extras);
        // The title bar is found by its view name, gcTvTitleBarText, which is the same name on
        // every screen these tests start.
        assertEquals(string("gc_achievement_title_player"), text(players, "gcTvTitleBarText"));
        shown(players, "gcAchievementIcon", ImageView.class);
        shown(players, "gcTvAchievementName", TextView.class);
        shown(players, "gcTvAchievementFeint", TextView.class);
        shown(players, "gcTvAchievementDesc", TextView.class);
        shown(players, "gcLvUsers", ListView.class);

        // Reuses the bundle from the achievement screen, so the medal screen also gets
        // achievementId "a1".
        MedalPlayerActivity medal = CommunitySetup.start(MedalPlayerActivity.class, extras);
        assertEquals(string("gc_medal_title_player"), text(medal, "gcTvTitleBarText"));
        shown(medal, "gc_image1", ImageView.class);
        shown(medal, "gc_text1", TextView.class);
        shown(medal, "gc_text2", TextView.class);
        shown(medal, "gcLvMedals", ListView.class);
    }

    @Test
    public void achievementsOfOneUser() {
        // This screen takes three extras: the user's id, the user's name and the game id.
        Bundle extras = new Bundle();
        extras.putString("userId", "2002");
        extras.putString("userName", "Other");
        extras.putString("gameId", "g1");
        AchievementOfUserActivity of = CommunitySetup.start(AchievementOfUserActivity.class, extras);
        // The title is a format string filled with the userName extra, so "Other" must appear in
        // the title shown.
        assertEquals(String.format(string("gc_achievement_title_of_user"), "Other"), text(of, "gcTvTitleBarText"));
        shown(of, "gcLvAchievements", ListView.class);
    }
}
