/*
 * Starts the community hub against a module table seeded here and checks which view each page,
 * function key, menu and popup shows. setUp runs CommunitySetup.init, replaces the stored modules
 * with a known set, then starts CommunityActivity. The page helper returns the single child that a
 * page container holds, so each test can check the view a call has just built. The function-key
 * test walks a table of keys in order on one activity, so each changeView call replaces the view
 * that the call before it built.
 */
package cn.telvebex.gamecommunity.activity;

import static cn.telvebex.gamecommunity.activity.CommunitySetup.shown;
import static cn.telvebex.gamecommunity.activity.CommunitySetup.string;
import static cn.telvebex.gamecommunity.activity.CommunitySetup.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.telvebex.gamecommunity.db.DBHelper;
import cn.telvebex.gamecommunity.resource.Module;
import cn.telvebex.gamecommunity.view.AchievementView;
import cn.telvebex.gamecommunity.view.AdvertisementView;
import cn.telvebex.gamecommunity.view.ChallengeView;
import cn.telvebex.gamecommunity.view.DynamicView;
import cn.telvebex.gamecommunity.view.FlipLayout;
import cn.telvebex.gamecommunity.view.FuncMenuView;
import cn.telvebex.gamecommunity.view.GameListView;
import cn.telvebex.gamecommunity.view.LeaderboardView;
import cn.telvebex.gamecommunity.view.MasterView;
import cn.telvebex.gamecommunity.view.MedalView;
import cn.telvebex.gamecommunity.view.MessageView;
import cn.telvebex.gamecommunity.view.ProfileView;
import cn.telvebex.gamecommunity.view.ScoreView;
import cn.telvebex.gamecommunity.view.TitleBarView;
import cn.telvebex.gamecommunity.view.TopicView;
import cn.telvebex.gamecommunity.view.UserFriendView;
import cn.telvebex.gamecommunity.view.UserGameView;

/** The community hub: its three pages, the title bar, the menus and every function key's view. */
@RunWith(RobolectricTestRunner.class)
public class CommunityActivityTest {

    /**
     * Rebuilt in setUp for every test, after the module rows are seeded, so the hub reads exactly
     * the modules inserted below.
     */
    private CommunityActivity activity;

    /**
     * Inserts one row through the DBHelper singleton, with the key doubling as its name. It needs
     * getHelper to have been called with a context first, which setUp does before any call here.
     */
    private static void module(int id, int parent, String key, int showOrder) {
        Module m = new Module();
        m.setModuleId(id);
        m.setParent(parent);
        m.setKey(key);
        m.setName(key);
        m.setShowOrder(showOrder);
        DBHelper.getHelper().insertModule(m);
    }

    @Before
    public void setUp() {
        // Must come first: it sets the server properties, initialises the SDK, empties the
        // activity's static maps and installs the logged-in user that the title and level
        // assertions read.
        CommunitySetup.init();
        // Clears the existing module rows so that the hub sees only the rows seeded below.
        DBHelper.getHelper(org.robolectric.RuntimeEnvironment.getApplication()).deleteModules();
        // The inserts sit between lockDatabase and unlockDatabase, and the unlock comes before the
        // activity is started.
        DBHelper.getHelper().lockDatabase();
        // Three top-level modules (parent 0) with ids 1 to 3; GAMEBRAND below hangs off STROLL
        // through parent 3.
        module(1, 0, "INTERACTION", 0);
        module(2, 0, "USERHOME", 0);
        module(3, 0, "STROLL", 0);
        module(31, 3, "GAMEBRAND", 1);
        // Six USERHOME children (parent 2), all with show order 2. Each id is 20 plus the key's
        // length, so USERGAME gets 28 and MESSAGE gets 27.
        for (String key : new String[] {"USERGAME", "FRIEND", "GAMEMASTER", "USERMEDAL", "USERACCOUNT", "MESSAGE"}) {
            module(20 + key.length(), 2, key, 2);
        }
        DBHelper.getHelper().unlockDatabase();
        activity = CommunitySetup.start(CommunityActivity.class, null);
    }

    /**
     * Screen 0, 1 and 2 map to the interaction, personal and game containers; any other index
     * throws. The count check makes the test fail if a page holds more than one view.
     */
    private View page(int screen) {
        String[] pages = {"gcLnlMainInteraction", "gcLnlMainPersonal", "gcLnlMainGame"};
        LinearLayout page = activity.findViewById(cn.telvebex.gamecommunity.utility.ResourcesUtil.getId(pages[screen]));
        assertEquals(1, page.getChildCount());
        return page.getChildAt(0);
    }

    @Test
    public void eachPageShowsItsDefaultView() {
        // Screen 0 is the default: its DynamicView, the user name and level come from the user
        // that CommunitySetup.init installs ("Tester", level "3").
        shown(activity, "gcFlipLayoutMain", FlipLayout.class);
        assertTrue(page(0) instanceof DynamicView);
        assertEquals("Tester", text(activity, "gcTvUserName"));
        assertEquals("3", text(activity, "gcTvLevel"));
        shown(activity, "gcLvDynamics", ListView.class);
        // The title bar container holds the TitleBarView as its first child.
        TitleBarView title = (TitleBarView) shown(activity, "gcLnlTitleBar", LinearLayout.class).getChildAt(0);
        assertEquals(string("gc_title_itr_dynamic"), title.getText());

        // Switching pages builds each page's default view: UserFriendView on the personal page and
        // GameListView on the game page.
        activity.changeRootView(1);
        assertTrue(page(1) instanceof UserFriendView);
        activity.changeRootView(2);
        assertTrue(page(2) instanceof GameListView);
    }

    @Test
    public void everyFunctionKeyBuildsItsView() {
        // Each row holds a function key, the exact view class expected, the page index it should
        // land on, and the name of the string resource expected in the title bar.
        Object[][] keys = {
            {"USERDYNAMIC", DynamicView.class, 0, "gc_title_itr_dynamic"},
            {"GAMECIRCLE", TopicView.class, 0, "gc_title_itr_topic"},
            {"ACHIEVEMENT", AchievementView.class, 0, "gc_title_itr_achievement"},
            {"CHALLENGER", ChallengeView.class, 0, "gc_title_itr_challenge"},
            {"LEADERBOARD_CATEGORY", LeaderboardView.class, 0, "gc_title_itr_leaderboard"},
            {"LEADERBOARD_SCORE", ScoreView.class, 0, "gc_title_itr_leaderboard"},
            {"MESSAGE", MessageView.class, 1, "gc_title_user_message"},
            {"USERGAME", UserGameView.class, 1, "gc_title_user_game"},
            {"FRIEND", UserFriendView.class, 1, "gc_title_user_friend"},
            {"GAMEMASTER", MasterView.class, 1, "gc_title_user_master"},
            {"USERMEDAL", MedalView.class, 1, "gc_title_user_medal"},
            {"USERACCOUNT", ProfileView.class, 1, "gc_title_user_profile"},
            {"GAMEBRAND", GameListView.class, 2, "gc_title_game_brand"},
            {"FRIENDGAME", GameListView.class, 0, "gc_title_game_friend"},
            {"GUESSUSERLOVE", GameListView.class, 0, "gc_title_game_guess"},
            {"USERLOVE", GameListView.class, 0, "gc_title_game_lovest"},
            {"NEWGAME", GameListView.class, 0, "gc_title_game_newest"},
            {"GAMERECOMMEND", GameListView.class, 0, "gc_title_game_typical"},
        };
        for (Object[] k : keys) {
            activity.changeView((String) k[0]);
            // Runs the work that changeView posted to the main looper before the page and title
            // are read.
            shadowOf(Looper.getMainLooper()).idle();
            View view = page((Integer) k[2]);
            // assertSame on the class means a subclass of the expected view fails. The key is the
            // failure message, so a failure names the row.
            assertSame((String) k[0], k[1], view.getClass());
            assertEquals((String) k[0], string((String) k[3]), text(activity, "gcTvTitleBarText"));
        }
        // GAMESHARE builds no page view. It opens a dialog whose decor view must contain the
        // visible share-category list.
        activity.changeView("GAMESHARE");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        shown(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "gcLvShareCategory", ListView.class);
    }

    @Test
    public void menusAndBannerAreInPlace() throws Exception {
        // The function menu container's first child is the FuncMenuView, and its user entry must
        // be visible.
        FuncMenuView menu = (FuncMenuView) shown(activity, "gcLnlFuncMenu", LinearLayout.class).getChildAt(0);
        shown(menu, "gcLnlUser", LinearLayout.class);
        assertTrue(shown(activity, "gcLnlAdvertisement", LinearLayout.class).getChildAt(0) instanceof AdvertisementView);

        // popupWindow keeps its popup in the private field mPopupWindow, which is read by
        // reflection here. Renaming that field breaks this test.
        activity.popupWindow(1);
        java.lang.reflect.Field f = CommunityActivity.class.getDeclaredField("mPopupWindow");
        f.setAccessible(true);
        PopupWindow popup = (PopupWindow) f.get(activity);
        assertTrue(popup.isShowing());
        GridView grid = shown(popup.getContentView(), "gcGvMenus", GridView.class);
        // Six entries, the same count as the USERHOME children seeded in setUp.
        assertEquals(6, grid.getAdapter().getCount());

        // Drains pending main-looper work before the click, and again after it, so the tool popup
        // has been shown before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        shown(activity, "gcIvMenuTool", ImageView.class).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The tool popup is found through the application shadow's latest popup window rather than
        // through the activity's field.
        PopupWindow tools = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(tools.isShowing());
        shown(tools.getContentView(), "gcIvAccount", ImageView.class);
        shown(tools.getContentView(), "gcLnRefresh", LinearLayout.class);
        // Clicking Help should start SystemHelpActivity. The check reads the next started intent,
        // so the activity itself is never launched.
        shown(tools.getContentView(), "gcLnHelp", LinearLayout.class).performClick();
        assertEquals(SystemHelpActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
