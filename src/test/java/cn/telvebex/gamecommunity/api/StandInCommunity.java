package cn.telvebex.gamecommunity.api;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import cn.telvebex.gamecommunity.activity.CommunityActivity;
import cn.telvebex.gamecommunity.callback.IHttpRsp;
import cn.telvebex.gamecommunity.resource.User;
import standin.community.CommunityServer;

/**
 * What the tests against the stand-in community server share: the server started in-process, the
 * client pointed at it, the SDK initialised from a host Activity as the game does, waiting for
 * answers, and logging in by account.
 */
public final class StandInCommunity {

    public final CommunityServer server;
    public final Activity host;

    private StandInCommunity(CommunityServer server, Activity host) {
        this.server = server;
        this.host = host;
    }

    public static StandInCommunity start() throws IOException {
        CommunityServer server = CommunityServer.start(0);
        System.setProperty("community.server.url", server.getBaseUrl() + "/cmgcenter");
        System.setProperty("community.proxy.host", "127.0.0.1");
        GameCommunityMain.mValuesState.clear();
        // the hub keeps one view per screen key across Activities: none from earlier tests
        CommunityActivity.sStateView.clear();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        GameCommunityMain.initializeSDK(host, "Tower Defense", "YOUR_APP_ID", "appKey", "secret", "game.main");
        return new StandInCommunity(server, host);
    }

    public void stop() {
        server.stop();
    }

    /** Runs the main looper (where answers arrive) until the condition holds. */
    public static void until(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 40000; // the token poll alone waits 8 s; leave room for a loaded machine
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Waits for a callback's answer, put into the reference. */
    public static <T> T answer(String what, AtomicReference<T> ref) {
        until(what, () -> ref.get() != null);
        return ref.get();
    }

    public static User login(String account, String password) {
        final AtomicReference<Object> result = new AtomicReference<Object>();
        GameCommunityMain.getInstance().getLoginControllor().loginByWlan(account, password, null, false, new IHttpRsp() {
            @Override
            public void onSuccess(Object response) {
                result.set(response);
            }

            @Override
            public void onFailure(String message) {
                result.set("failed: " + message);
            }
        });
        Object r = answer("login of " + account, result);
        assertTrue(String.valueOf(r), r instanceof User);
        return (User) r;
    }

}
