/*
 * Asks the system to bring up a mobile network feature for an access-point type, waits until an
 * interface for it is named, then binds sockets to it through OmsNetwork. A ConnectivityHandler on
 * the constructing thread's looper writes interfaceName and calls signal. requestNetworkInterface
 * blocks on a semaphore for that signal, so it must run on another thread for the signal to arrive
 * in time. After shutdown, requests return false.
 */
package cn.telvebex.sdk.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.net.Socket;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class NetworkConnector {

    static final String TAG = NetworkConnector.class.getSimpleName();

    /**
     * The type being requested; the handler signals only for broadcasts of this type.
     */
    String apType = null;

    public String interfaceName;

    private ConnectivityHandler handler;

    private Semaphore connectionSignal;

    private Context context;

    private ConnectivityManager connectivityManager;

    public NetworkConnector(Context context) {
        connectionSignal = new Semaphore(0);
        this.context = context;
        connectivityManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        handler = new ConnectivityHandler(this, Looper.myLooper(), this.context);
    }

    private boolean waitForSignal(long timeOut) {
        boolean acquired = false;
        try {
            if (timeOut > 0L) {
                acquired = connectionSignal.tryAcquire(timeOut, TimeUnit.MILLISECONDS);
            } else {
                connectionSignal.acquire();
                acquired = true;
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return acquired;
    }

    private void waitForNotify() {
        int numIntervals = 1;
        // With the 10000 ms budget the interval is 100 ms. numIntervals runs from 1 to 99, so a
        // wait lasts at most 99 × 100 ms, about 9.9 seconds, and ends early on the first signal.
        long interval = 10000L <= 0L ? 300L : (10000L <= 100L ? 1L : 100L);
        while (numIntervals < 100) {
            if (waitForSignal(interval))
                break;
            if (10000L > 0L)
                numIntervals++;
        }
    }

    public final void shutdown() {
        OmsNetwork.setSocketInterface(null);
        handler.stopListening();
        handler = null;
    }

    public final boolean requestNetworkInterface(String apnType) {
        if (apnType == null)
            return false;
        if (handler == null)
            return false;
        apType = apnType;
        interfaceName = null;
        int retry = 0;
        loop:
        do {
            // Stops once a non-empty name is known or after three null results. For example, three
            // requests that each leave interfaceName null make the method return false.
            if (!TextUtils.isEmpty(interfaceName) || retry >= 3)
                break;
            Log.d(TAG, (new StringBuilder("Using network feature, apType:")).append(apnType).toString());
            // Drops permits left by earlier signals, so this wait returns only for a change after
            // this request.
            connectionSignal.drainPermits();
            int result = connectivityManager.startUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE, apnType);
            // Results other than 0 and 1 leave interfaceName null, so they count as a retry.
            switch (result) {
                case 0: // feature already active
                    Log.d(TAG, (new StringBuilder("FEATURE_ALREADY_ACTIVE, apType:")).append(apnType).toString());
                    if (TextUtils.equals("internet", apnType)) {
                        interfaceName = "";
                        // The internet type ends at once with an empty name and a true result,
                        // without touching the socket interface.
                        break loop;
                    }
                    // Any other type takes the interface of the first connected network of that
                    // type. If none is connected, the name stays null and counts as a retry.
                    NetworkInfo netInfo[] = connectivityManager.getAllNetworkInfo();
                    for (int i = 0; i < netInfo.length; i++)
                        if (TextUtils.equals(apnType, OmsNetwork.getApType(netInfo[i])) && netInfo[i].isConnected()) {
                            interfaceName = OmsNetwork.getInterfaceName(netInfo[i]);
                            break;
                        }

                    break;
                case 1: // wait until the handler reports the connectivity change
                    Log.d(TAG, "wait for notify from ServiceHandler...");
                    waitForNotify();
                    Log.d(TAG,(new StringBuilder("wait for notify from ServiceHandler...returned, mNetInterface:")).append(interfaceName).toString());
                    break;
            }
            // An empty name clears the socket interface and ends with true. A non-empty name is
            // bound, and the loop exits at its next check.
            if (interfaceName == null) {
                retry++;
            } else if (interfaceName.length() <= 0) {
                OmsNetwork.setSocketInterface(null);
                break;
            } else {
                OmsNetwork.setSocketInterface(interfaceName);
            }
        } while (true);
        Log.d(TAG, (new StringBuilder("Using network feature, interface:")).append(interfaceName).toString());
        return interfaceName != null;
    }

    public final void signal() {
        // Each call adds one permit, so a signal sent while nobody waits lets a later wait return
        // at once; requestNetworkInterface drops such permits before each request.
        connectionSignal.release();
    }

}
