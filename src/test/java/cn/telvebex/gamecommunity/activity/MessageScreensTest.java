package cn.telvebex.gamecommunity.activity;

import static cn.telvebex.gamecommunity.activity.CommunitySetup.shown;
import static cn.telvebex.gamecommunity.activity.CommunitySetup.string;
import static cn.telvebex.gamecommunity.activity.CommunitySetup.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Messages: writing one to a chosen user, and a conversation with its reply field. */
@RunWith(RobolectricTestRunner.class)
public class MessageScreensTest {

    @Before
    public void setUp() {
        CommunitySetup.init();
    }

    @Test
    public void sendFormStartsWithTheReceiverAndAsksForContent() {
        Bundle extras = new Bundle();
        extras.putString("userId", "2002");
        extras.putString("userName", "Other");
        MessageSendActivity send = CommunitySetup.start(MessageSendActivity.class, extras);
        assertEquals(string("gc_message_title_create"), text(send, "gcTvTitleBarText"));
        assertEquals("Other", shown(send, "gcEdtSendTo", EditText.class).getText().toString());
        EditText content = shown(send, "gcEdtMessageContent", EditText.class);
        content.setText("hello");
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
        shown(send, "gcEdtSendTo", EditText.class).setText("Someone");
        shown(send, "gcEdtMessageContent", EditText.class).setText("hello");
        shown(send, "gcBtnSend", Button.class).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(string("gc_message_alert_need_select_receiver"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void conversationShowsTheOtherSideInTheTitle() {
        Bundle extras = new Bundle();
        extras.putString("messagefromId", "2002");
        extras.putString("messageFrom", "Other");
        MessageSessionListActivity session = CommunitySetup.start(MessageSessionListActivity.class, extras);
        assertEquals(String.format(string("gc_message_session"), "Other"), text(session, "gcTvTitleBarText"));
        shown(session, "gcLvMessages", ListView.class);
        shown(session, "gcEdtReply", EditText.class);
        shown(session, "gcBtnReply", Button.class);
    }
}
