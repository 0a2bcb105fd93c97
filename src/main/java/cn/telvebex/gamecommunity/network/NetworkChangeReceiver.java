package cn.telvebex.gamecommunity.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.telvebex.gamecommunity.api.GameCommunityMain;

/**
 * Told of connectivity changes. Once listening (after the first network check passed), each change
 * makes the SDK check the network again, which also picks the proxy for a wap access point.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    private boolean mListening = false;

    public void setListening(boolean listening) {
        mListening = listening;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final GameCommunityMain main = GameCommunityMain.getInstance();
        if (!mListening || main == null) {
            return;
        }
        main.setHasCheckedNetwork(false);
        new Thread() {
            @Override
            public void run() {
                main.checkNetwork();
            }
        }.start();
    }

}
