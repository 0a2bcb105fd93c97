/*
 * Robolectric tests that call GameCommunityMain and its login controller the way the game does.
 * Before each test, StandInCommunity.start runs a CommunityServer in-process, points the client at
 * it and initialises the SDK from a host Activity; after each test the server is stopped. Every
 * wait goes through until or answer, which idle the main looper, where responses are delivered,
 * until a condition holds. Results are checked by reading them back through the SDK's own calls:
 * Score.getScores, Achievement.getUserAchievements and GameUser.getSituations. Login flows begin
 * only after the network prompt that follows initialisation is confirmed.
 */
package cn.telvebex.gamecommunity.api;

import static cn.telvebex.gamecommunity.api.StandInCommunity.answer;
import static cn.telvebex.gamecommunity.api.StandInCommunity.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSmsManager;

import cn.telvebex.gamecommunity.activity.CommunityActivity;
import cn.telvebex.gamecommunity.activity.LeaderboardScoreActivity;
import cn.telvebex.gamecommunity.activity.LoginActivity;
import cn.telvebex.gamecommunity.adapter.ScoreListAdapter;
import cn.telvebex.gamecommunity.resource.Achievement;
import cn.telvebex.gamecommunity.resource.GameUser;
import cn.telvebex.gamecommunity.resource.LeaderboardCategory;
import cn.telvebex.gamecommunity.resource.Score;
import cn.telvebex.gamecommunity.resource.UserToken;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.ScoreType;

/** The game's calls (GameCommunityMain, as MessageHandler makes them) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class GameCommunityMainTest {

    /**
     * Set fresh in setUp for each test, and stopped in tearDown.
     */
    private StandInCommunity community;

    @Before
    public void setUp() throws Exception {
        community = StandInCommunity.start();
    }

    @After
    public void tearDown() {
        community.stop();
    }

    private static GameCommunityLogin login() {
        // The login controller of the GameCommunityMain singleton, which these tests use to log in
        // and read the current user.
        return GameCommunityMain.getInstance().getLoginControllor();
    }

    /** The network prompt that follows initializeSDK: confirm it, which starts the login flow. */
    private static void confirmNetworkPrompt() {
        // The prompt appears asynchronously after initialisation, so the test waits for it before
        // pressing the positive button.
        until("the network prompt", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void withoutASimTheLoginScreenLogsInByAccount() {
        confirmNetworkPrompt();
        // A one-element array lets the lambda keep the intent it polled. getNextStartedActivity
        // removes the intent, so asking a second time would return null.
        final Intent[] started = new Intent[1];
        until("the login screen", () -> (started[0] = shadowOf(community.host.getApplication()).getNextStartedActivity()) != null);
        Intent next = started[0];
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The login screen is built from the captured intent, so it gets the extras the SDK gave
        // it.
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        ((EditText) screen.findViewById(ResourcesUtil.getId("gcEdtAccount"))).setText("alice");
        ((EditText) screen.findViewById(ResourcesUtil.getId("gcEdtPassword"))).setText("alice123");
        screen.findViewById(ResourcesUtil.getId("gcBtnLogin")).performClick();
        // The login completes asynchronously. The test polls until the controller reports a
        // current user.
        until("the login", () -> login().getCurrentUser() != null);
        // 1001 is the id the server assigns to the account that logged in.
        assertEquals("1001", login().getCurrentUser().getUserId());
        assertEquals("Alice", login().getCurrentUser().getName());
    }

    @Test
    public void theAccountLoginKeepsThePasswordOutOfTheAddress() throws Exception {
        // A separate server on a free loopback port records only the first request's URI, through
        // compareAndSet. It answers 500 with no body, since -1 means no response body.
        final AtomicReference<String> address = new AtomicReference<String>();
        HttpServer recorder = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        recorder.createContext("/", ex -> {
            address.compareAndSet(null, ex.getRequestURI().toString());
            ex.sendResponseHeaders(500, -1);
            ex.close();
        });
        recorder.start();
        // This points the client at the recorder and replaces the address that start set.
        System.setProperty("community.server.url", "http://127.0.0.1:" + recorder.getAddress().getPort() + "/cmgcenter");
        try {
            // The callback is null because only the request address matters here, not the outcome
            // of the login.
            login().loginByWlan("alice", "alice123", null, false, null);
            String sent = answer("the login request", address);
            // The recorded address must end in /login, so neither the account nor the password
            // travels in the query string.
            assertTrue(sent, sent.endsWith("/login"));
        } finally {
            recorder.stop(0);
        }
    }

    @Test
    public void aSavedTokenWithoutASubscriberIdLeadsToTheLoginScreen() {
        // a token bound in an earlier session; now the SIM gives no subscriber id
        UserToken saved = new UserToken();
        saved.setToken("0123456789abcdef");
        saved.setIMSI("E1F2A3B4");
        // The token is saved before the prompt is confirmed, so the login flow finds it when it
        // starts.
        login().saveUserToken(saved);
        confirmNetworkPrompt();
        final Intent[] started = new Intent[1];
        until("the login screen", () -> (started[0] = shadowOf(community.host.getApplication()).getNextStartedActivity()) != null);
        // Without a subscriber id, the saved token does not lead to a login, and the account login
        // screen opens instead.
        assertEquals(LoginActivity.class.getName(), started[0].getComponent().getClassName());
    }

    @Test
    public void withASimTheTokenBoundBySmsLogsIn() throws Exception {
        // Giving the TelephonyManager a subscriber id sends the login flow down the SMS token
        // path.
        shadowOf((TelephonyManager) community.host.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId("460001234567890");
        // SmsManager.getDefault() is one object for the whole test run: forget texts earlier tests sent
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        sms.clearLastSentTextMessageParams();
        confirmNetworkPrompt();
        // The SDK sends the token SMS after the prompt is confirmed, so the test waits until a
        // text has been recorded.
        until("the token SMS", () -> sms.getLastSentTextMessageParams() != null);
        ShadowSmsManager.TextSmsParams sent = sms.getLastSentTextMessageParams();
        assertEquals("1060000000", sent.getDestinationAddress());
        // the text reaches the server from Carol's number; the handset reports it sent
        forwardSms("13800000003", sent.getText());
        // The sent PendingIntent's saved intent is broadcast as an ordered broadcast with
        // RESULT_OK, which is the report the handset gives for a delivered text.
        Intent sentReport = shadowOf(sent.getSentIntent()).getSavedIntent();
        community.host.getApplication().sendOrderedBroadcast(sentReport, null, null, null, Activity.RESULT_OK, null, null);
        // The login completes as user 1003, the account bound to the number the text came from.
        until("the token login", () -> login().getCurrentUser() != null);
        assertEquals("1003", login().getCurrentUser().getUserId());
    }

    @Test
    public void aDeviceWithoutAMobileRadioAndWifiOffHasNoNetwork() {
        // the start-up check runs on its own thread: let it finish first
        until("the network prompt", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ConnectivityManager cm = (ConnectivityManager) community.host.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wifi is reported as disconnected and mobile as absent, leaving no network type
        // connected.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        // The checked flag is cleared so that checkNetwork is asked again under the new network
        // state.
        GameCommunityMain.getInstance().setHasCheckedNetwork(false);
        assertFalse(GameCommunityMain.getInstance().checkNetwork());
    }

    private void forwardSms(String from, String text) throws Exception {
        // Posts a form with the sender and the URL-encoded text to the server's /sms endpoint. The
        // server must answer "bound" for the test to go on.
        HttpURLConnection c = (HttpURLConnection) new URL(community.server.getBaseUrl() + "/sms").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("from=" + from + "&text=" + URLEncoder.encode(text, "UTF-8")).getBytes("UTF-8"));
        }
        assertEquals("bound", new String(c.getInputStream().readAllBytes(), "UTF-8"));
    }

    /** The player's own best score on the game's board (null when there is none). */
    private static Score myScore() {
        // The best score is wrapped in an array so the reference becomes non-null even when the
        // best score is null. answer waits for non-null, so this wrapping lets myScore return null
        // when the player has no score.
        final AtomicReference<Score[]> mine = new AtomicReference<Score[]>();
        // Asks for the first page with 10 scores per page. Only the player's own best score is
        // kept.
        Score.getScores(new ScoreType("YOUR_APP_ID", "0", 0, 0), 1, 10, new Score.GetScoresCallback() {
            @Override
            public void onSuccess(Score myBestScore, List scores, int pageCount, int currentPage) {
                mine.set(new Score[] {myBestScore});
            }
        });
        return answer("the scores", mine)[0];
    }

    @Test
    public void aCommittedScoreBecomesThePlayersBest() {
        StandInCommunity.login("alice", "alice123");
        GameCommunityMain.getInstance().commitScore(1700);
        // Each myScore call makes a new request, so every poll rereads the server's current best
        // score.
        until("the score", () -> myScore() != null && myScore().getScore() == 1700);
        assertEquals("Alice", myScore().getName());
    }

    @Test
    public void theLeaderboardsListTheGamesBoardAndItsScoresOwnFirst() throws Exception {
        StandInCommunity.login("bob", "bob123");
        // The LEADERBOARD key makes the hub open on the leaderboard page.
        Intent open = new Intent(community.host, CommunityActivity.class).putExtra("DefaultFunctionKey", "LEADERBOARD");
        CommunityActivity hub = Robolectric.buildActivity(CommunityActivity.class, open).setup().get();
        final ListView[] boards = new ListView[1];
        // The category list may not exist yet and may be empty at first. The test polls for both
        // the view and its first item.
        until("the leaderboards", () -> (boards[0] = hub.findViewById(ResourcesUtil.getId("gcLvCategories"))) != null
                && boards[0].getAdapter().getItem(0) != null);
        assertEquals("Total score", ((LeaderboardCategory) boards[0].getAdapter().getItem(0)).getTitle());
        // Clicking the first board with its own row view starts LeaderboardScoreActivity. That
        // intent is taken from the hub's shadow.
        boards[0].performItemClick(boards[0].getAdapter().getView(0, null, boards[0]), 0, 0);
        Intent next = shadowOf(hub).getNextStartedActivity();
        assertEquals(LeaderboardScoreActivity.class.getName(), next.getComponent().getClassName());
        LeaderboardScoreActivity screen = Robolectric.buildActivity(LeaderboardScoreActivity.class, next).setup().get();
        ListView rows = screen.findViewById(ResourcesUtil.getId("gcLvScores"));
        until("the scores", () -> rows.getAdapter().getItem(0) != null);
        List<String> shown = new ArrayList<String>();
        for (Object s : ((ScoreListAdapter) rows.getAdapter()).getItems()) {
            // Each row becomes "name score", with " (mine)" added for the player's own score. The
            // expected order puts the player's row first.
            shown.add(((Score) s).getName() + " " + ((Score) s).getScore() + (((Score) s).isMyScore ? " (mine)" : ""));
        }
        assertEquals("[Bob 1500 (mine), Carol 900]", shown.toString());
        // a swipe to the hub's third page opens the server's first stroll module, a game list
        Method toPage = CommunityActivity.class.getDeclaredMethod("changeRootView", int.class);
        toPage.setAccessible(true);
        toPage.invoke(hub, 2);
        ListView games = hub.findViewById(ResourcesUtil.getId("gcLvGames"));
        // The games list is looked up once, right after the switch, so it must exist by then; only
        // its first item is awaited.
        until("the third page's games", () -> games != null && games.getAdapter().getItem(0) != null);
    }

    @Test
    public void anOpenedAchievementIsMarkedUnlocked() {
        StandInCommunity.login("alice", "alice123");
        GameCommunityMain.getInstance().openAchievement("199");
        // Each poll fetches user 1001's achievements and returns whether achievement 199 is
        // unlocked. If 199 is missing, the poll returns false and waits again.
        until("the unlock", () -> {
            final AtomicReference<List<Achievement>> list = new AtomicReference<List<Achievement>>();
            Achievement.getUserAchievements("1001", new Achievement.ListCallback() {
                @Override
                public void onSuccess(List<Achievement> achList) {
                    list.set(achList);
                }
            });
            for (Achievement a : answer("the achievements", list)) {
                if ("199".equals(a.getAchievementId())) return a.isUnlocked();
            }
            return false;
        });
    }

    @Test
    public void aChallengeScoreIsSentToTheCurrentChallenge() {
        StandInCommunity.login("alice", "alice123");
        // The challenge id is set before the score is committed, so the score goes to challenge 1.
        GameCommunityMain.getInstance().setCurrentChallengeId("1");
        GameCommunityMain.getInstance().commitChallengeScore(community.host, 1400);
        until("the challenge score", () -> {
            final AtomicReference<List<GameUser>> list = new AtomicReference<List<GameUser>>();
            GameUser.getSituations("1", 1, 10, new GameUser.ChallengeSituationCallback() {
                @Override
                public void onSuccess(List<GameUser> users, int pageCount, int currentPage) {
                    list.set(users);
                }
            });
            List<GameUser> users = answer("the situation", list);
            // The challenge is expected to list two participants, with 1400 as the first one's
            // score.
            return users.size() == 2 && users.get(0).getScore() == 1400;
        });
    }

    @Test
    public void aScoreThatFailedIsResentWhenTheCommunityResumes() throws Exception {
        StandInCommunity.login("alice", "alice123");
        // With the server stopped, the commit fails and the score is kept as pending data in the
        // database.
        community.server.stop();
        GameCommunityMain.getInstance().commitScore(2600);
        until("the pending score", () -> !cn.telvebex.gamecommunity.db.DBHelper.getHelper(community.host).getPendingDatas().isEmpty());
        community.server.restart();
        // the game drops a repeat of the same score within 10 s; the community resumes later than that
        GameCommunityMain.mValuesState.clear();
        // Starting a CommunityActivity is what makes the pending score go out again. The test then
        // waits for 2600 to become the player's best score.
        Robolectric.buildActivity(CommunityActivity.class).setup();
        until("the resent score", () -> myScore() != null && myScore().getScore() == 2600);
    }

}
