/*
 * Shared setup for the community screen tests. init sets the server properties, initialises the
 * SDK from a host Activity, empties CommunityActivity's static maps and installs a logged-in user;
 * start then launches a screen and drains the main looper. shown, text and string look up visible
 * views and resource strings by name, and longPress plays a touch sequence through an activity.
 * Tests call init before start, because the screens read the SDK instance and the user that init
 * sets.
 */
package cn.telvebex.gamecommunity.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import java.time.Duration;

import org.robolectric.Robolectric;

import cn.telvebex.gamecommunity.api.GameCommunityMain;
import cn.telvebex.gamecommunity.resource.CurrentUser;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;

/**
 * What the community screen tests share: the SDK initialised from a host Activity as the game does, a
 * logged-in user, and requests pointed at a closed local port (no server is needed for the layouts).
 */
final class CommunitySetup {

    /**
     * Id of the logged-in user; other tests use ids such as 1002 and 2002 for the other side.
     */
    static final String USER_ID = "1001";

    private CommunitySetup() {
    }

    /**
     * The properties are set before initializeSDK, so they are already in place during SDK
     * initialisation.
     */
    static CurrentUser init() {
        System.setProperty("community.server.url", "http://127.0.0.1:9/cmgcenter");
        System.setProperty("community.proxy.host", "127.0.0.1");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        GameCommunityMain.initializeSDK(host, "Tower Defense", "10038", "appKey", "secret", "game.main");
        // Both maps are static, so entries put there by an earlier test in the same run would
        // otherwise still be present.
        CommunityActivity.sStateView.clear();
        CommunityActivity.sCategory.clear();
        CurrentUser user = new CurrentUser();
        user.setUserId(USER_ID);
        user.setName("Tester");
        user.setProvince("Province");
        user.setCity("City");
        user.setLevel("3");
        // The user is 30 of 120 experience points into level 3.
        user.setCurrentExp(30);
        user.setLevelExp(120);
        // The same object goes to the login controller and back to the caller, so a test can still
        // change its fields.
        GameCommunityMain.getInstance().getLoginControllor().setCurrentUser(user);
        return user;
    }

    /**
     * Null extras give a plain intent. setup drives the activity to resumed, and the idle
     * afterwards runs work posted during creation, so the views are built by the time start
     * returns.
     */
    static <T extends Activity> T start(Class<T> type, android.os.Bundle extras) {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), type);
        if (extras != null) {
            intent.putExtras(extras);
        }
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The view with this id name, shown, and of the class the code casts it to. */
    static <T extends View> T shown(View root, String idName, Class<T> type) {
        // A missing id fails with the id name as the message. Only the view's own visibility flag
        // is checked, so a VISIBLE view inside a hidden parent still passes.
        View v = root.findViewById(ResourcesUtil.getId(idName));
        assertNotNull(idName, v);
        assertEquals(idName, View.VISIBLE, v.getVisibility());
        // Throws ClassCastException when the view is not of the requested type.
        return type.cast(v);
    }

    static <T extends View> T shown(Activity activity, String idName, Class<T> type) {
        // Searches the activity's whole decor view, so views in the title bar count as well as the
        // content.
        return shown(activity.getWindow().getDecorView(), idName, type);
    }

    static String text(Activity activity, String idName) {
        // Goes through shown, so the view must be visible and a TextView; EditText and Button also
        // qualify because both extend TextView.
        return shown(activity, idName, TextView.class).getText().toString();
    }

    static String string(String name) {
        // ResourcesUtil.getString turns the name into a resource id, and getRString turns that id
        // into the text, so expectations follow the resources rather than literals.
        return GameCommunityMain.getRString(ResourcesUtil.getString(name));
    }

    /** A finger held on the view's middle past the long-press time, then lifted. */
    static void longPress(Activity activity, View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // The centre in window coordinates: a view at (0, 100) that is 200 by 80 is pressed at
        // (100, 140).
        float x = at[0] + v.getWidth() / 2f;
        float y = at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Advances the clock past the long-press timeout while the finger is still down, so the
        // long-press callback fires before the release.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
        t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        // A second of main-looper time after the release lets anything the long press posted, such
        // as a dialog, appear before the test checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
