/*
 * Starts the game screens with the extras they read, then checks titles, lists, tabs and dialog
 * contents. Two share tests run against a StandInCommunity started in the test, and the share
 * title is built from the categories put into CommunityActivity.sCategory beforehand. The share
 * and score dialogs are built directly as views on a GameNestingActivity host and shown from
 * there. setUp runs CommunitySetup.init before each test, so the user and static maps start fresh.
 */
package cn.telvebex.gamecommunity.activity;

import static cn.telvebex.gamecommunity.activity.CommunitySetup.shown;
import static cn.telvebex.gamecommunity.activity.CommunitySetup.string;
import static cn.telvebex.gamecommunity.activity.CommunitySetup.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.telvebex.gamecommunity.api.StandInCommunity;
import cn.telvebex.gamecommunity.resource.Category;
import cn.telvebex.gamecommunity.resource.Game;
import cn.telvebex.gamecommunity.resource.Score;
import cn.telvebex.gamecommunity.view.ScoreRankView;
import cn.telvebex.gamecommunity.view.ScoreView;
import cn.telvebex.gamecommunity.view.ShareCategoryView;
import cn.telvebex.gamecommunity.view.TabView;

/** Game screens: game home, recommended games, sharing a game, one leaderboard's scores, the score-rank dialog. */
@RunWith(RobolectricTestRunner.class)
public class GameScreensTest {

    @Before
    public void setUp() {
        CommunitySetup.init();
    }

    @Test
    public void gameHomeShowsTheGameCardAndTabs() {
        // gameId and gameName are the extras GameHomeActivity is started with.
        Bundle extras = new Bundle();
        extras.putString("gameId", "g1");
        extras.putString("gameName", "Sheep Defense");
        GameHomeActivity home = CommunitySetup.start(GameHomeActivity.class, extras);
        assertEquals(string("gc_game_title_home"), text(home, "gcTvTitleBarText"));
        Game game = new Game();
        game.setGameName("Sheep Defense");
        game.setUserNum(12);
        game.setAchievementNum(4);
        // The game info is handed in directly rather than loaded. The user count 12 fills
        // gc_game_user_num through String.format, and the achievement count 4 fills
        // gc_game_achievement_num.
        home.showGameInfo(game);
        shown(home, "gcLnlGameInfo", LinearLayout.class);
        shown(home, "gcIvGameIcon", ImageView.class);
        assertEquals("Sheep Defense", text(home, "gcTvGameName"));
        assertEquals(String.format(string("gc_game_user_num"), 12), text(home, "gcTvUserNum"));
        assertEquals(String.format(string("gc_game_achievement_num"), 4), text(home, "gcTvAchievementNum"));
        // The game home shows four tabs above its info list.
        assertEquals(4, shown(home, "gcTabView", TabView.class).getChildCount());
        shown(home, "gcLvInfo", ListView.class);
    }

    @Test
    public void recommendedGamesAndLeaderboardScoresShowTheirLists() {
        GameNestingActivity nested = CommunitySetup.start(GameNestingActivity.class, null);
        assertEquals(string("gc_recommend_game"), text(nested, "gcTvTitleBarText"));
        shown(nested, "gcLvGames", ListView.class);

        Bundle extras = new Bundle();
        // Leaderboard type 0 with leaderboard id "7"; the score screen also shows four tabs.
        extras.putInt("leaderboard_type", 0);
        extras.putString("leaderboard_id", "7");
        LeaderboardScoreActivity scores = CommunitySetup.start(LeaderboardScoreActivity.class, extras);
        assertEquals(string("gc_title_itr_leaderboard"), text(scores, "gcTvTitleBarText"));
        shown(scores, "gcScoreView", ScoreView.class);
        assertEquals(4, shown(scores, "gcTabView", TabView.class).getChildCount());
        shown(scores, "gcLvScores", ListView.class);
    }

    @Test
    public void aSecondShareAfterOneSentAsksForRecipientsAgain() throws Exception {
        // Stopped in the finally block, so it is shut down even when an assertion fails.
        StandInCommunity community = StandInCommunity.start();
        try {
            StandInCommunity.login("alice", "alice123");
            // The same category goes under both alert keys, so the share screen finds both entries
            // when it builds its title.
            Category text = new Category();
            text.setName(" %1$s");
            CommunityActivity.sCategory.put("AlertInfoType1", text);
            CommunityActivity.sCategory.put("AlertInfoType2", text);
            Bundle extras = new Bundle();
            extras.putString("gameName", "Tower Defense");
            extras.putString("gameUrl", "http://127.0.0.1/game");
            ShareCreateActivity share = CommunitySetup.start(ShareCreateActivity.class, extras);
            Intent picked = new Intent();
            picked.putExtra("userIds", "1002");
            picked.putExtra("userNames", "Bob");
            // Feeds in a recipient pick as the picker's result (request and result code 11), with
            // user id 1002 named Bob.
            share.onActivityResult(11, 11, picked);
            shown(share, "gcEdtShareContent", EditText.class).setText("first");
            shown(share, "gcBtnShare", Button.class).performClick();
            // Waits until the toast shows that the first share was sent. The recipient field must
            // then be empty.
            StandInCommunity.until("the share", () -> "Game shared.".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals("", shown(share, "gcEdtShareTo", EditText.class).getText().toString());

            shown(share, "gcEdtShareContent", EditText.class).setText("second");
            // The second share has content but no recipient, so it must be refused with the
            // gc_share_to_is_not_null toast.
            shown(share, "gcBtnShare", Button.class).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(string("gc_share_to_is_not_null"), ShadowToast.getTextOfLatestToast());
        } finally {
            community.stop();
        }
    }

    @Test
    public void shareCreateShowsTheTitleBuiltFromTheCategories() {
        // AlertInfoType1 supplies text placed after the formatted game line, and AlertInfoType2
        // supplies " %2$s", which takes the game URL as its second argument.
        Category text = new Category();
        text.setName("，一起来玩");
        CommunityActivity.sCategory.put("AlertInfoType1", text);
        Category site = new Category();
        site.setName(" %2$s");
        CommunityActivity.sCategory.put("AlertInfoType2", site);
        Bundle extras = new Bundle();
        extras.putString("gameId", "g1");
        extras.putString("gameName", "Sheep Defense");
        extras.putString("gameUrl", "http://127.0.0.1/g1");
        ShareCreateActivity share = CommunitySetup.start(ShareCreateActivity.class, extras);
        assertEquals(string("gc_share_title"), text(share, "gcTvTitleBarText"));
        assertEquals(String.format(string("gc_share_content"), "Sheep Defense") + "，一起来玩 http://127.0.0.1/g1",
                text(share, "gcTvShareTitle"));
        shown(share, "gcEdtShareTo", EditText.class);
        shown(share, "gcEdtShareContent", EditText.class);
        shown(share, "gcBtnShare", Button.class);
        shown(share, "gcBtnCancel", Button.class);
    }

    @Test
    public void shareAndScoreDialogsOpen() {
        GameNestingActivity host = CommunitySetup.start(GameNestingActivity.class, null);
        // Built in the order this code uses: initData, then initView, then showAsDialog on the
        // host.
        ShareCategoryView category = new ShareCategoryView(host);
        category.initData("g1", "Sheep Defense", "http://127.0.0.1/g1");
        category.initView();
        category.showAsDialog(host);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ListView rows = shown(dialog.getWindow().getDecorView(), "gcLvShareCategory", ListView.class);
        // Two share categories. Clicking position 1 (id 1) opens a second dialog with account,
        // password and remember fields, whose button reads gc_share_to_sina.
        assertEquals(2, rows.getAdapter().getCount());
        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        shown(dialog.getWindow().getDecorView(), "gcIvShareLogo", ImageView.class);
        shown(dialog.getWindow().getDecorView(), "gcEdtAccount", EditText.class);
        shown(dialog.getWindow().getDecorView(), "gcEdtPassword", EditText.class);
        shown(dialog.getWindow().getDecorView(), "gcCkdRememberPwd", CheckBox.class);
        assertEquals(string("gc_share_to_sina"),
                shown(dialog.getWindow().getDecorView(), "gcBtnShare", Button.class).getText().toString());

        Score mine = new Score();
        mine.setScore(900);
        mine.setRank(2);
        List<Score> all = new ArrayList<Score>();
        all.add(mine);
        // The score-rank view comes from getInstance(host), gets the score list and the user's own
        // score, and is shown as a dialog. The idle lets the dialog appear before it is checked.
        ScoreRankView rank = ScoreRankView.getInstance(host);
        rank.initView(host, all, mine);
        rank.showAsDialog();
        shadowOf(Looper.getMainLooper()).idle();
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The lookup goes through the rank view itself, not the dialog's window.
        TextView rankText = shown(rank, "gcTvScoreRank", TextView.class);
        // The rank text fills {0} with the score 900 and {1} with the rank 2.
        assertEquals(string("gc_leaderboard_score_rsp").replace("{0}", "900").replace("{1}", "2"), rankText.getText().toString());
        shown(rank, "gcLvScore", ListView.class);
    }
}
