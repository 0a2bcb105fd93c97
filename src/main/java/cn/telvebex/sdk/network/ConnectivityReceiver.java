/*
 * Receives system connectivity broadcasts for a NetworkConnectivityListener. It copies the
 * connected state, both NetworkInfo values, the reason and the failover flag into the listener's
 * fields, then posts a message with the listener's targetWhat to its target handler. The handler
 * reads those fields when the message arrives, so they hold only the most recent broadcast.
 */
package cn.telvebex.sdk.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Message;
import android.util.Log;

final class ConnectivityReceiver extends BroadcastReceiver {

    private NetworkConnectivityListener listener;

    ConnectivityReceiver(NetworkConnectivityListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Broadcasts that arrive while listening is false, or that carry another action, are only
        // logged. target must already be set by registerHandler, because it is dereferenced below.
        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION) && listener.listening) {
            boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
            // EXTRA_NO_CONNECTIVITY defaults to false, so a broadcast without that extra counts as
            // CONNECTED.
            if (noConnectivity) {
                listener.state = NetworkState.NOT_CONNECTED;
            } else {
                listener.state = NetworkState.CONNECTED;
            }
            listener.networkInfo = (NetworkInfo) intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            listener.otherNetworkInfo = (NetworkInfo) intent.getParcelableExtra(ConnectivityManager.EXTRA_OTHER_NETWORK_INFO);
            listener.reason = intent.getStringExtra(ConnectivityManager.EXTRA_REASON);
            listener.failover = intent.getBooleanExtra(ConnectivityManager.EXTRA_IS_FAILOVER, false);
            Log.d("NetworkConnectivityListener", new StringBuilder("onReceive(): mNetworkInfo=").append(listener.networkInfo).append(" mOtherNetworkInfo = ").append(listener.otherNetworkInfo == null ? "[none]" : String.valueOf(listener.otherNetworkInfo) + " noConn=" + noConnectivity).append(" mState=").append(listener.state.toString()).toString());
            listener.target.sendMessage(Message.obtain(listener.target, listener.targetWhat));
        } else {
            Log.w("NetworkConnectivityListener", "onReceived() called with " + listener.state.toString() + " and " + intent);
        }
    }

}
