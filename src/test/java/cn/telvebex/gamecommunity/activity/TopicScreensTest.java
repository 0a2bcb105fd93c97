/*
 * Robolectric tests for the topic screens: posting a topic, a topic with its reply list, and
 * replying to a reply. Each test starts a screen through CommunitySetup with extras and checks the
 * title text, the filled-in fields and the views that must be present. The last test starts a
 * StandInCommunity server and logs in as the topic's author. It opens the hub's topic list and
 * checks that a long press brings up a dialog without opening the topic. CommunitySetup.init runs
 * before every test.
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
import android.widget.ImageView;
import android.widget.ListView;

import java.time.Duration;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.telvebex.gamecommunity.api.StandInCommunity;
import cn.telvebex.gamecommunity.resource.Topical;

/** Topics: posting one, a topic with its replies, replying to a reply, and deleting one's own topic. */
@RunWith(RobolectricTestRunner.class)
public class TopicScreensTest {

    @Before
    public void setUp() {
        CommunitySetup.init();
    }

    @Test
    public void releaseAsksForContent() {
        TopicalReleaseActivity release = CommunitySetup.start(TopicalReleaseActivity.class, null);
        assertEquals(string("gc_new_topic"), text(release, "gcTvTitleBarText"));
        shown(release, "gcEdtContent", EditText.class);
        shown(release, "gcBtnSubmit", Button.class).performClick();
        // The empty-content toast is posted to the main looper, so the looper is idled before the
        // latest toast is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(string("gc_comment_need_content"), ShadowToast.getTextOfLatestToast());
        // The back button is expected to finish the release screen.
        shown(release, "gcBtnBack", Button.class).performClick();
        assertTrue(release.isFinishing());
    }

    @Test
    public void replyListShowsTheTopic() {
        // These extras fill the topic header of the reply list: id, content, creator name and id,
        // reply count and creation time.
        Bundle extras = new Bundle();
        extras.putString("topicalId", "t1");
        extras.putString("content", "first topic");
        extras.putString("name", "Other");
        extras.putString("userId", "2002");
        extras.putInt("responseNum", 3);
        extras.putString("createDate", "2026-12-17 10:00:00");
        TopicalReplyListActivity list = CommunitySetup.start(TopicalReplyListActivity.class, extras);
        assertEquals(string("gc_topical_reply_list"), text(list, "gcTvTitleBarText"));
        assertEquals("Other", text(list, "gcTvCreator"));
        assertEquals("first topic", text(list, "gcTvContent"));
        // The reply count text is the gc_topical_response_num format string filled with the 3
        // passed in.
        assertEquals(String.format(string("gc_topical_response_num"), 3), text(list, "gcTvReplyCount"));
        shown(list, "gcTvCreateDate", android.widget.TextView.class);
        shown(list, "gcIvUserIcon", ImageView.class);
        shown(list, "gcLvReplies", ListView.class);
        shown(list, "gcEdtReply", EditText.class);
        shown(list, "gcBtnReply", Button.class);
    }

    @Test
    public void replyToAReplyShowsTheReplyAndTheWhoTitle() {
        Bundle extras = new Bundle();
        extras.putString("topicalId", "t1");
        extras.putString("replyTopicalId", "r1");
        extras.putString("userName", "Other");
        extras.putString("userId", "2002");
        extras.putString("content", "a reply");
        // The reply time is passed as a Serializable Date at epoch zero. Only the presence of its
        // view is checked.
        extras.putSerializable("reply_date", new Date(0));
        ReplyCommentActivity reply = CommunitySetup.start(ReplyCommentActivity.class, extras);
        // The title is the gc_reply_who format string filled with the replying user's name.
        assertEquals(String.format(string("gc_reply_who"), "Other"), text(reply, "gcTvTitleBarText"));
        assertEquals("Other", text(reply, "gcTvUserName"));
        assertEquals("a reply", text(reply, "gcTvReplyContent"));
        shown(reply, "gcTvReplyTime", android.widget.TextView.class);
        shown(reply, "gcIvUserIcon", ImageView.class);
        shown(reply, "gcEdtContent", EditText.class);
        shown(reply, "gcBtnReply", Button.class);
        shown(reply, "gcBtnCancel", Button.class);
    }

    @Test
    public void aLongPressOnOnesOwnTopicOnlyAsksToDeleteIt() throws Exception {
        // The server runs only for this test. The finally block stops it even when an assertion
        // fails.
        StandInCommunity community = StandInCommunity.start();
        try {
            StandInCommunity.login("bob", "bob123"); // Bob wrote the seed's topic
            Bundle extras = new Bundle();
            // The GAMECIRCLE key makes the hub open on the page that holds the topic list.
            extras.putString("DefaultFunctionKey", "GAMECIRCLE");
            CommunityActivity hub = CommunitySetup.start(CommunityActivity.class, extras);
            final ListView topics = shown(hub, "gcLvTopics", ListView.class);
            // The topics load asynchronously. The test waits until the first list item is a
            // Topical.
            StandInCommunity.until("the topics", () -> topics.getItemAtPosition(0) instanceof Topical);
            // A further second of looper time lets the hub's delayed posts run before its started
            // activities are drained.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // Each call consumes one started intent. The loop empties the queue so the final check
            // sees only what the long press started.
            while (shadowOf(hub).getNextStartedActivity() != null) {
                // drop what the hub started on its own
            }

            // The long press goes to the first row's view, which holds the topic the logged-in
            // user wrote.
            CommunitySetup.longPress(hub, topics.getChildAt(0));

            assertTrue(ShadowDialog.getLatestDialog().isShowing()); // the delete question
            assertNull(shadowOf(hub).getNextStartedActivity()); // and no topic opened over it
        } finally {
            community.stop();
        }
    }
}
