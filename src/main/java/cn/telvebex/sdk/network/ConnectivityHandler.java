/*
 * Reacts to connectivity broadcasts forwarded by its NetworkConnectivityListener and passes the
 * result to a NetworkConnector. The constructor registers this handler as the listener's target
 * before listening starts, so the first broadcast already has a destination. For message 1 it
 * reads the latest NetworkInfo. When that network is connected it sets connector.interfaceName,
 * and when it is disconnected it logs why. It may then release the connector's waiting thread.
 */
package cn.telvebex.sdk.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

public final class ConnectivityHandler extends Handler {

    private NetworkConnector connector;

    private NetworkConnectivityListener listener;

    public ConnectivityHandler(NetworkConnector connector, Looper looper, Context context) {
        super(looper);
        this.connector = connector;
        listener = new NetworkConnectivityListener(context);
        listener.registerHandler(this);
        listener.startListening();
    }

    public final void stopListening() {
        listener.stopListening();
    }

    @Override
    public final void handleMessage(Message msg) {
        // Message 1 is the what value that registerHandler gives the listener; other values are
        // ignored.
        switch (msg.what) {
            case 1:
                if (listener != null) {
                    NetworkInfo networkInfo = listener.getNetworkInfo();
                    if (networkInfo != null) {
                        String apnType = OmsNetwork.getApType(networkInfo);
                        NetworkInfo.State state = networkInfo.getState();
                        if (state == NetworkInfo.State.CONNECTED) {
                            // For the internet type, a mobile network sets an empty name, which
                            // requestNetworkInterface treats as success without binding a socket
                            // interface. Any other network type sets null, which makes the request
                            // retry.
                            if (TextUtils.equals("internet", apnType)) {
                                if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE)
                                    connector.interfaceName = "";
                                else
                                    connector.interfaceName = null;
                            } else {
                                // Other types store the interface name that
                                // requestNetworkInterface later binds sockets to through
                                // OmsNetwork.setSocketInterface.
                                connector.interfaceName = OmsNetwork.getInterfaceName(networkInfo);
                            }
                        } else if (state == NetworkInfo.State.DISCONNECTED) {
                            // A disconnect only logs its cause here and leaves interfaceName as it
                            // was, so a woken waiter sees no new name.
                            NetworkInfo.DetailedState ntDetailState = networkInfo.getDetailedState();
                            String reason = networkInfo.getReason();
                            if (ntDetailState == NetworkInfo.DetailedState.FAILED)
                                Log.d(NetworkConnector.TAG, "!!!FAILED to connect.");
                            else if (TextUtils.equals(reason, "deactivedByNetwork"))
                                Log.d(NetworkConnector.TAG, "!!!Connection was broken by network.");
                            else if (TextUtils.equals(reason, "roamingOn"))
                                Log.d(NetworkConnector.TAG, "!!!Connection was broken for roaming.");
                            else
                                Log.d(NetworkConnector.TAG, (new StringBuilder("Network status changed, apType: ")).append(OmsNetwork.getApType(networkInfo)).append(", detailState: ").append(ntDetailState).append(", reason: ").append(reason).toString());
                        }
                    }
                    // Wakes the connector only for the type it is waiting on, once it is connected
                    // or disconnected. A disconnect wakes it too, so the waiter must recheck
                    // interfaceName.
                    if (networkInfo != null && TextUtils.equals(OmsNetwork.getApType(networkInfo), connector.apType)
                            && (networkInfo.getState() == NetworkInfo.State.CONNECTED
                                || networkInfo.getState() == NetworkInfo.State.DISCONNECTED))
                        connector.signal();
                }
                break;
        }
    }

}
