/*
 * Listens for broadcasts and reacts only to connectivity changes: it clears the manager's checked
 * flag and then asks the manager to check the network again. Any other action is ignored.
 */
package cn.telvebex.sdk.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import cn.telvebex.sdk.common.NetworkManager;

/**
 * On a connectivity change, makes the manager check the network again.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    /**
     * Set once by the constructor. It is the only state this receiver keeps.
     */
    private NetworkManager manager;

    public NetworkChangeReceiver(NetworkManager manager) {
        this.manager = manager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            // The flag is reset before checkNetwork is called, and that order is kept on every
            // connectivity change.
            manager.setHasCheckedNetwork(false);
            manager.checkNetwork();
        }
    }

}
