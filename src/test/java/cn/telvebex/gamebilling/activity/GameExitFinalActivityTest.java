/*
 * Robolectric tests of the final exit screen. Clicking its first button finishes the activity, and
 * so does a BACK press. A GameExitView built directly must call the callback's confirm method from
 * its first child and the cancel method from its second.
 */
package cn.telvebex.gamebilling.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.telvebex.gamebilling.api.GameInterface;
import cn.telvebex.gamebilling.view.GameExitView;

@RunWith(RobolectricTestRunner.class)
public class GameExitFinalActivityTest {

    /**
     * The exit view is read as the first child of the window's content frame, which is where
     * setContentView places the activity's view.
     */
    private static GameExitView exitView(Activity activity) {
        return (GameExitView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void confirmAndCancelRunTheCallbackAndCloseTheScreen() {
        GameExitFinalActivity activity = Robolectric.buildActivity(GameExitFinalActivity.class).setup().get();
        // Only the first child is clicked here. That click alone must finish the activity.
        exitView(activity).getChildAt(0).performClick();
        assertTrue(activity.isFinishing());

        final StringBuilder calls = new StringBuilder();
        GameExitView view = new GameExitView(activity, new GameInterface.GameExitCallback() {
            @Override
            public void onConfirmExit() {
                calls.append("confirm ");
            }

            @Override
            public void onCancelExit() {
                calls.append("cancel");
            }
        }, false);
        // These two clicks, in this order, must produce "confirm cancel". That ties child 0 to
        // onConfirmExit and child 1 to onCancelExit.
        view.getChildAt(0).performClick();
        view.getChildAt(1).performClick();
        assertEquals("confirm cancel", calls.toString());
    }

    @Test
    public void backClosesTheScreen() {
        GameExitFinalActivity activity = Robolectric.buildActivity(GameExitFinalActivity.class).setup().get();
        // A full press is dispatched, down then up. The test checks only that the activity is
        // finishing afterwards.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

}
