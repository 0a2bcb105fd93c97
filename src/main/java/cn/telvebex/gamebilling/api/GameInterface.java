package cn.telvebex.gamebilling.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.telvebex.sdk.common.NetworkManager;

/**
 * The billing client's single entry: network state, context and error dialogs of the host
 * (set with {@link #initialize(android.app.Activity)}), and the exit screen's callback.
 */
public class GameInterface extends NetworkManager {

    private static GameInterface sInstance;

    private GameInterface() {
        super((Context) null);
        setMainThreadHandler(new Handler(Looper.getMainLooper()));
    }

    public static synchronized GameInterface getInstance() {
        if (sInstance == null) {
            sInstance = new GameInterface();
        }
        return sInstance;
    }

    public interface GameExitCallback {

        void onConfirmExit();

        void onCancelExit();

    }

}
