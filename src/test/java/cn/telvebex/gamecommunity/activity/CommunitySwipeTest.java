/*
 * Drives CommunityActivity's FlipLayout with synthetic horizontal drags through the activity's
 * touch dispatch. The test then checks the current screen, the view built on the page it reached,
 * the title text and which menu entry has a background. It swipes one way and then back in a
 * single activity, so the second half depends on the state the first swipe left.
 */
package cn.telvebex.gamecommunity.activity;

import static cn.telvebex.gamecommunity.activity.CommunitySetup.shown;
import static cn.telvebex.gamecommunity.activity.CommunitySetup.string;
import static cn.telvebex.gamecommunity.activity.CommunitySetup.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.telvebex.gamecommunity.view.DynamicView;
import cn.telvebex.gamecommunity.view.FlipLayout;
import cn.telvebex.gamecommunity.view.UserFriendView;

/** Swiping the hub's pages: the FlipLayout tells CommunityActivity, which builds the page and sets title and menu. */
@RunWith(RobolectricTestRunner.class)
public class CommunitySwipeTest {

    /**
     * Sends a down at fromX and four moves a quarter of the distance apart, 10 ms apart, then an
     * up at 50 ms. With a width of 1000, going from 800 to 400 moves through 700, 600, 500 and
     * 400. y is the layout's vertical middle in window coordinates.
     */
    private static void swipe(CommunityActivity activity, FlipLayout flip, float fromX, float toX) {
        int[] at = new int[2];
        flip.getLocationInWindow(at);
        float y = at[1] + flip.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        for (int i = 1; i <= 4; i++) {
            activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 4, y, 0));
        }
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, toX, y, 0));
        // A second of main-looper time lets the flip's scroll finish and its page-change callback
        // reach the activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void swipingTurnsToThePersonalPageAndBack() {
        // This class has no @Before, so the test runs init itself before starting the hub.
        CommunitySetup.init();
        CommunityActivity activity = CommunitySetup.start(CommunityActivity.class, null);
        FlipLayout flip = shown(activity, "gcFlipLayoutMain", FlipLayout.class);
        LinearLayout personal = shown(activity, "gcLnlMainPersonal", LinearLayout.class);
        assertEquals(0, personal.getChildCount()); // built on the first visit only

        // A leftward drag from 80% to 40% of the width turns to screen 1, the personal page.
        swipe(activity, flip, flip.getWidth() * 0.8f, flip.getWidth() * 0.4f);
        assertEquals(1, flip.getCurScreen());
        assertTrue(personal.getChildAt(0) instanceof UserFriendView);
        assertEquals(string("gc_title_user_friend"), text(activity, "gcTvTitleBarText"));
        // The highlighted menu entry is the one with a background, so the user entry has one and
        // the interaction entry has none.
        assertNotNull(shown(activity, "gcLnlUser", LinearLayout.class).getBackground());
        assertNull(shown(activity, "gcLnlInteraction", LinearLayout.class).getBackground());

        // A rightward drag from 20% to 60% turns back to screen 0, and the title and highlight
        // switch back with it.
        swipe(activity, flip, flip.getWidth() * 0.2f, flip.getWidth() * 0.6f);
        assertEquals(0, flip.getCurScreen());
        assertTrue(shown(activity, "gcLnlMainInteraction", LinearLayout.class).getChildAt(0) instanceof DynamicView);
        assertEquals(string("gc_title_itr_dynamic"), text(activity, "gcTvTitleBarText"));
        assertNotNull(shown(activity, "gcLnlInteraction", LinearLayout.class).getBackground());
        assertNull(shown(activity, "gcLnlUser", LinearLayout.class).getBackground());
    }
}
