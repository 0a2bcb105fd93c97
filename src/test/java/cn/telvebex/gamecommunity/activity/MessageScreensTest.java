/*
 * Starts the message screens and checks their titles, fields and the toasts shown for incomplete
 * input. Starting a screen drains the main looper, and every click that leads to a toast is
 * followed by an idle before the latest toast is read. The session test sends a message through a
 * StandInCommunity as one user, logs in as the recipient, and opens the hub on its message list.
 * It then long-presses the first session and checks that only a dialog appears. setUp runs
 * CommunitySetup.init before each test.
 */
package cn.telvebex.gamecommunity.activity;

import static cn.telvebex.gamecommunity.activity.CommunitySetup.shown;
import static cn.telvebex.gamecommunity.activity.CommunitySetup.string;
import static cn.telvebex.gamecommunity.activity.CommunitySetup.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.telvebex.gamecommunity.api.StandInCommunity;
import cn.telvebex.gamecommunity.resource.Message;

/** Messages: writing one to a chosen user, a conversation with its reply field, deleting a session. */
@RunWith(RobolectricTestRunner.class)
public class MessageScreensTest {

    @Before
    public void setUp() {
        CommunitySetup.init();
    }

    @Test
    public void sendFormStartsWithTheReceiverAndAsksForContent() {
        Bundle extras = new Bundle();
        // userId and userName preset the receiver, and the receiver field shows the name.
        extras.putString("userId", "2002");
        extras.putString("userName", "Other");
        MessageSendActivity send = CommunitySetup.start(MessageSendActivity.class, extras);
        assertEquals(string("gc_message_title_create"), text(send, "gcTvTitleBarText"));
        assertEquals("Other", shown(send, "gcEdtSendTo", EditText.class).getText().toString());
        EditText content = shown(send, "gcEdtMessageContent", EditText.class);
        content.setText("hello");
        // Reset empties the content field, so the send that follows has no content and must raise
        // gc_message_alert_need_content.
        shown(send, "gcBtnReset", Button.class).performClick();
        assertEquals("", content.getText().toString());
        shown(send, "gcBtnSend", Button.class).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(string("gc_message_alert_need_content"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aReceiverNameTypedOverThePickedOneIsNotSentToThePickedUser() {
        Bundle extras = new Bundle();
        extras.putString("userId", "2002");
        extras.putString("userName", "Other");
        MessageSendActivity send = CommunitySetup.start(MessageSendActivity.class, extras);
        // Replacing the picked name with typed text must make the send ask for a receiver to be
        // selected, even though content is present.
        shown(send, "gcEdtSendTo", EditText.class).setText("Someone");
        shown(send, "gcEdtMessageContent", EditText.class).setText("hello");
        shown(send, "gcBtnSend", Button.class).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(string("gc_message_alert_need_select_receiver"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void conversationShowsTheOtherSideInTheTitle() {
        Bundle extras = new Bundle();
        // messagefromId and messageFrom name the other side; the title is gc_message_session
        // formatted with that name.
        extras.putString("messagefromId", "2002");
        extras.putString("messageFrom", "Other");
        MessageSessionListActivity session = CommunitySetup.start(MessageSessionListActivity.class, extras);
        assertEquals(String.format(string("gc_message_session"), "Other"), text(session, "gcTvTitleBarText"));
        shown(session, "gcLvMessages", ListView.class);
        shown(session, "gcEdtReply", EditText.class);
        shown(session, "gcBtnReply", Button.class);
    }

    @Test
    public void aLongPressOnASessionOnlyAsksToDeleteIt() throws Exception {
        StandInCommunity community = StandInCommunity.start();
        try {
            StandInCommunity.login("alice", "alice123");
            // Receives the callback's outcome: the success text, or the failure text prefixed with
            // "failed ".
            final AtomicReference<String> sent = new AtomicReference<String>();
            Message.sendMessage("1002", "Hello Bob", new Message.SendCallback() {
                @Override
                public void onSuccess(String msg) {
                    sent.set(msg);
                }

                @Override
                public void onFailure(String msg) {
                    sent.set("failed " + msg);
                }
            });
            StandInCommunity.answer("the message", sent);
            // The hub is opened as the recipient, so the session list holds the message just sent.
            StandInCommunity.login("bob", "bob123");
            Bundle extras = new Bundle();
            // DefaultFunctionKey MESSAGE opens the hub on the message view instead of its default
            // page.
            extras.putString("DefaultFunctionKey", "MESSAGE");
            CommunityActivity hub = CommunitySetup.start(CommunityActivity.class, extras);
            final ListView sessions = shown(hub, "gcLvMessages", ListView.class);
            // Waits until the list's first item is a Message, then gives the main looper another
            // second of time before the long press.
            StandInCommunity.until("Alice's session", () -> sessions.getItemAtPosition(0) instanceof Message);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // Each call removes one recorded intent, so the loop empties the queue and the null
            // check after the long press sees only what the press started.
            while (shadowOf(hub).getNextStartedActivity() != null) {
                // drop what the hub started on its own
            }

            CommunitySetup.longPress(hub, sessions.getChildAt(0));

            // A long press must show the delete dialog, and no activity may be started under it.
            assertTrue(ShadowDialog.getLatestDialog().isShowing()); // the delete question
            assertNull(shadowOf(hub).getNextStartedActivity()); // and no conversation opened under it
        } finally {
            // Stopped in finally, so it shuts down even when the wait or an assertion fails.
            community.stop();
        }
    }
}
