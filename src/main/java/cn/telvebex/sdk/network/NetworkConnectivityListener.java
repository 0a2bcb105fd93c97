/*
 * Owns the registration of a ConnectivityReceiver and the snapshot fields that the receiver fills
 * in. Callers set the target handler with registerHandler and then call startListening;
 * stopListening unregisters and clears the snapshot. The fields are package-private so the
 * receiver can write them directly.
 */
package cn.telvebex.sdk.network;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.Log;

public final class NetworkConnectivityListener {

    Handler target;

    NetworkInfo networkInfo;

    NetworkInfo otherNetworkInfo;

    boolean failover;

    boolean listening;

    int targetWhat;

    /**
     * Starts as UNKNOWN and is not reset by stopListening, so it keeps the last state reported.
     */
    NetworkState state = NetworkState.UNKNOWN;

    String reason;

    private ConnectivityReceiver receiver = new ConnectivityReceiver(this);

    private Context context;

    public NetworkConnectivityListener(Context context) {
        this.context = context;
    }

    public final synchronized void startListening() {
        // The listening check makes repeated calls register the receiver only once. Start and stop
        // are both synchronized, so they cannot interleave.
        if (!listening) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            try {
                context.registerReceiver(receiver, filter);
            } catch (Exception e) {
                e.printStackTrace();
            }
            listening = true;
        }
    }

    public final void registerHandler(Handler h) {
        target = h;
        // The what value 1 matches the only case ConnectivityHandler handles.
        targetWhat = 1;
    }

    public final synchronized void stopListening() {
        Log.d("NetworkConnectivityListener", (new StringBuilder("stopListening... may set the mNetworkInfo to null? :")).append(listening).toString());
        if (listening) {
            try {
                context.unregisterReceiver(receiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
            networkInfo = null;
            otherNetworkInfo = null;
            failover = false;
            reason = null;
            listening = false;
        }
    }

    public final NetworkInfo getNetworkInfo() {
        return networkInfo;
    }

}
