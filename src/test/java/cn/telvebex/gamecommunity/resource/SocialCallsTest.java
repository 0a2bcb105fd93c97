/*
 * Drives the community calls of Message, User, CurrentUser, Topical, ReplyTopical and Config
 * against a StandInCommunity. The community is started before each test and stopped after it. Each
 * call reports through an anonymous callback into an AtomicReference. The test hands that
 * reference, with a description, to answer() and asserts on what it returns. login() switches the
 * signed-in account, so the order of logins in a test decides whose session each call runs under.
 * One test also goes through ApplyListAdapter rows inside a SystemHelpActivity, to check that two
 * accepts in a row both take their rows off the list.
 */
package cn.telvebex.gamecommunity.resource;

import static cn.telvebex.gamecommunity.api.StandInCommunity.answer;
import static cn.telvebex.gamecommunity.api.StandInCommunity.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.telvebex.gamecommunity.activity.SystemHelpActivity;
import cn.telvebex.gamecommunity.adapter.ApplyListAdapter;
import cn.telvebex.gamecommunity.api.StandInCommunity;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;

/** The community screens' calls against the stand-in server: what one call sends, a later list shows. */
@RunWith(RobolectricTestRunner.class)
public class SocialCallsTest {

    private StandInCommunity community;

    @Before
    public void setUp() throws Exception {
        // A fresh community for every test, so accounts, messages and topics start the same each
        // time.
        community = StandInCommunity.start();
    }

    @After
    public void tearDown() {
        community.stop();
    }

    /**
     * Fails on any answer whose text starts with "failed", which is how every onFailure below
     * marks its message. The description and the message go into the assertion text.
     */
    private static void sent(String what, AtomicReference<String> message) {
        String m = answer(what, message);
        assertFalse(what + ": " + m, m.startsWith("failed"));
    }

    /**
     * Maps a user list to names so that whole lists compare as strings, for example "[Alice]".
     */
    private static List<String> names(List users) {
        List<String> names = new ArrayList<String>();
        for (Object u : users) names.add(((User) u).getName());
        return names;
    }

    @Test
    public void aSentMessageShowsInTheReceiversSessions() {
        // alice sends to id "1002". After bob logs in, the session he reads is expected to come
        // from "1001".
        login("alice", "alice123");
        final AtomicReference<String> done = new AtomicReference<String>();
        Message.sendMessage("1002", "Hello Bob", new Message.SendCallback() {
            @Override
            public void onSuccess(String msg) {
                done.set(msg);
            }

            @Override
            public void onFailure(String msg) {
                done.set("failed " + msg);
            }
        });
        sent("the message", done);
        // The read runs as bob, the receiver. The one session expected carries alice's id, the
        // text and a new count of 1.
        login("bob", "bob123");
        final AtomicReference<List> sessions = new AtomicReference<List>();
        Message.receiveMessages(1, 10, new Message.ReceiveCallback() {
            @Override
            public void onSuccess(List messages, int totalPages, int currentPage) {
                sessions.set(messages);
            }
        });
        // Only the first session is checked; answer() returns the list the callback stored.
        Message session = (Message) answer("the sessions", sessions).get(0);
        assertEquals("1001", session.getMessageFromId());
        assertEquals("Hello Bob", session.getContent());
        assertEquals(1, session.getNewCount());
    }

    @Test
    public void anAcceptedFriendRequestMakesFriendsOnBothSides() {
        // alice asks "1003" to be friends. carol, who logs in next, is the account whose apply
        // list is read.
        askToBeFriend("alice", "alice123");
        login("carol", "carol123");
        final AtomicReference<List> applies = new AtomicReference<List>();
        User.getFriendApplyList(1, 10, new User.UserListCallback() {
            @Override
            public void onSuccess(List<User> userList, int pageCount, int currentPage) {
                applies.set(userList);
            }
        });
        assertEquals("[Alice]", names(answer("the requests", applies)).toString());
        assertNotNull(((User) applies.get().get(0)).getDateline()); // the apply's date, which its row shows
        final AtomicReference<String> accepted = new AtomicReference<String>();
        // Accepts the apply from "1001". The friend list read next for "1001" must then contain
        // Carol, which shows both sides changed.
        User.acceptFriendApply("1001", new User.AcceptFriendApplyCallback() {
            @Override
            public void onSuccess(String msg) {
                accepted.set(msg);
            }

            @Override
            public void onFailure(String msg) {
                accepted.set("failed " + msg);
            }
        });
        sent("the acceptance", accepted);
        final AtomicReference<List> friends = new AtomicReference<List>();
        // Reads page 1, 10 per page, of the friends of "1001", not of the logged-in carol.
        User.getFriends("1001", 1, 10, new User.UserListCallback() {
            @Override
            public void onSuccess(List<User> userList, int pageCount, int currentPage) {
                friends.set(userList);
            }
        });
        assertTrue(names(answer("Alice's friends", friends)).contains("Carol"));
    }

    /**
     * Logs in as the given account and sends a friend request to "1003", failing the test if the
     * request fails. The callers then log in as carol to read it.
     */
    private static void askToBeFriend(String account, String password) {
        login(account, password);
        final AtomicReference<String> asked = new AtomicReference<String>();
        CurrentUser.beFriend("1003", new CurrentUser.BefriendCallback() {
            @Override
            public void onSuccess() {
                asked.set("ok");
            }

            @Override
            public void onFailure(String msg) {
                asked.set("failed " + msg);
            }
        });
        sent("the friend request of " + account, asked);
    }

    @Test
    public void twoRequestsAcceptedInARowBothLeaveTheList() throws Exception {
        // Two requests, from alice and from bob, so carol's list is expected to hold exactly two
        // rows.
        askToBeFriend("alice", "alice123");
        askToBeFriend("bob", "bob123");
        login("carol", "carol123");
        final AtomicReference<List> applies = new AtomicReference<List>();
        User.getFriendApplyList(1, 10, new User.UserListCallback() {
            @Override
            public void onSuccess(List<User> userList, int pageCount, int currentPage) {
                applies.set(userList);
            }
        });
        List requests = answer("the requests", applies);
        assertEquals(2, requests.size());
        // setup() takes the activity through create, start and resume, so the adapter has a live
        // screen to work with.
        SystemHelpActivity screen = Robolectric.buildActivity(SystemHelpActivity.class).setup().get();
        ApplyListAdapter adapter = new ApplyListAdapter(screen);
        // The adapter gets the same list object the callback delivered, so the final until() on
        // requests sees rows taken off through the adapter.
        adapter.setItems(requests);
        // Both row views are built before any click, so the second click comes from a row made
        // while the list still had two items.
        View first = adapter.getView(0, null, null);
        View second = adapter.getView(1, null, null);
        // the progress dialog that the taps show is up already, so the main looper then only gets the answers
        screen.showProgressDialog();
        // Runs the dialog's own queued work now, so the loop below waits only for the first
        // accept's answer.
        shadowOf(Looper.getMainLooper()).idle();
        first.findViewById(ResourcesUtil.getId("gcBtnAccept")).performClick();
        // the first answer waits on the main looper while the second request is made
        for (long end = System.currentTimeMillis() + 40000; shadowOf(Looper.getMainLooper()).isIdle(); Thread.sleep(20)) {
            // Each pass checks the 40 s deadline and sleeps 20 ms. The loop ends once the main
            // looper has something queued, and that answer is not run before the second click.
            assertTrue("timed out waiting for the first answer", System.currentTimeMillis() < end);
        }
        // The second accept goes out while the first answer is still waiting, so both answers are
        // handled after both clicks.
        second.findViewById(ResourcesUtil.getId("gcBtnAccept")).performClick();
        // Passes once both rows are gone from the shared list, and fails with the label otherwise.
        StandInCommunity.until("both rows removed", () -> requests.isEmpty());
    }

    /**
     * Reads page 1, 10 per page, of the topics for the app id "YOUR_APP_ID", the same id the post
     * below uses.
     */
    private static List topics() {
        final AtomicReference<List> list = new AtomicReference<List>();
        Topical.getAllTopicals("YOUR_APP_ID", 1, 10, new Topical.GetTopicalCallback() {
            @Override
            public void onSuccess(List topicalList, int pageCount, int currentPage, long total) {
                list.set(topicalList);
            }
        });
        return answer("the topics", list);
    }

    @Test
    public void aTopicIsPostedRepliedToAndDeleted() {
        login("alice", "alice123");
        final AtomicReference<String> posted = new AtomicReference<String>();
        Topical.ReleaseTopicals("YOUR_APP_ID", "Which tower is best?", new Topical.ReleaseTopicalCallback() {
            @Override
            public void onSuccess(String message) {
                posted.set(message);
            }

            @Override
            public void onFailure(String msg) {
                posted.set("failed " + msg);
            }
        });
        sent("the topic", posted);
        // The first topic on page 1 is taken as the one just posted, and its content is checked
        // against the text sent.
        Topical topic = (Topical) topics().get(0);
        assertEquals("Which tower is best?", topic.getContent());

        final AtomicReference<String> replied = new AtomicReference<String>();
        // Replies with null as the second argument. The reply must then be the first item on page
        // 1 of the topic's replies.
        ReplyTopical.replyTopical(topic.getTopicalId(), null, "The archer", new ReplyTopical.ReplyTopicalCallback() {
            @Override
            public void onSuccess(String message) {
                replied.set(message);
            }

            @Override
            public void onFailure(String msg) {
                replied.set("failed " + msg);
            }
        });
        sent("the reply", replied);
        final AtomicReference<List> replies = new AtomicReference<List>();
        ReplyTopical.getReplyTopicals(topic.getTopicalId(), 1, 10, new ReplyTopical.GetReplyTopicalCallback() {
            @Override
            public void onSuccess(Topical topical, List replyList, int pageCount, int currentPage, long totalRows) {
                replies.set(replyList);
            }
        });
        assertEquals("The archer", ((ReplyTopical) answer("the replies", replies).get(0)).getContent());

        final AtomicReference<String> deleted = new AtomicReference<String>();
        Topical.DeleteTopicals(topic.getTopicalId(), new Topical.DeleteCallback() {
            @Override
            public void onSuccess(String message) {
                deleted.set(message);
            }

            @Override
            public void onFailure(String msg) {
                deleted.set("failed " + msg);
            }
        });
        sent("the deletion", deleted);
        // After the deletion, no topic on page 1 may still carry the deleted id. Only the first 10
        // topics are looked at.
        for (Object t : topics()) assertFalse(topic.getTopicalId().equals(((Topical) t).getTopicalId()));
    }

    @Test
    public void aNewNameAndPasswordHoldAtTheNextLogin() {
        login("alice", "alice123");
        final AtomicReference<String> renamed = new AtomicReference<String>();
        final AtomicReference<String> changed = new AtomicReference<String>();
        // The rename and the password change run in turn under the same alice session.
        CurrentUser.modifyName("Alicia", new CurrentUser.UpdateInfoCallback() {
            @Override
            public void onSuccess(String message) {
                renamed.set(message);
            }

            @Override
            public void onFailure(String msg) {
                renamed.set("failed " + msg);
            }
        });
        sent("the new name", renamed);
        CurrentUser.modifyPwd("alice123", "alice456", new CurrentUser.UpdateInfoCallback() {
            @Override
            public void onSuccess(String message) {
                changed.set(message);
            }

            @Override
            public void onFailure(String msg) {
                changed.set("failed " + msg);
            }
        });
        sent("the new password", changed);
        // Logging in with the new password checks the password change. The user it returns must
        // also carry the new name.
        assertEquals("Alicia", login("alice", "alice456").getName());
    }

    @Test
    public void aToggledSettingReadsBack() {
        login("alice", "alice123");
        final AtomicReference<String> saved = new AtomicReference<String>();
        // Sets config "1" to 0. The first entry read back must then be config "1" with value 0.
        Config.UpdateConfig("1", 0, new Config.UpdateCallback() {
            @Override
            public void onSuccess(String message) {
                saved.set(message);
            }

            @Override
            public void onFailure(String msg) {
                saved.set("failed " + msg);
            }
        });
        sent("the setting", saved);
        final AtomicReference<List> list = new AtomicReference<List>();
        Config.getCfgDetails(new Config.ListCallback() {
            @Override
            public void onSuccess(List configs) {
                list.set(configs);
            }
        });
        Config first = (Config) answer("the settings", list).get(0);
        assertEquals("1", first.getConfigId());
        assertEquals(0, first.getConfigValue());
    }

}
