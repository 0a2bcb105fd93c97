/*
 * Brings up a mobile data connection for one APN type and records the network interface it runs
 * on. connect() asks ConnectivityManager to start the network feature. If the feature is already
 * active, it looks up the interface at once. Otherwise it blocks on a semaphore until the nested
 * ServiceHandler sees that APN type reach CONNECTED or DISCONNECTED, writes mNetInterface and
 * releases a permit. A found interface goes to OmsNetwork.setSocketInterface. disconnect() clears
 * that binding and stops listening, after which connect() returns false.
 */
package cn.telvebex.gamecommunity.oms;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Telephony;
import android.text.TextUtils;
import android.util.Log;

import cn.telvebex.sdk.network.NetworkConnectivityListener;
import cn.telvebex.sdk.network.OmsNetwork;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class ConnectByAp {

    static final String TAG = ConnectByAp.class.getSimpleName();
    private Context mContext;
    public ConnectivityManager mConnMgr;
    String apType = null;
    // A semaphore to wait for getting the network state change
    private Semaphore semaphore = new Semaphore(0);
    /**
     * Null means no interface was obtained; an empty string means the internet type on mobile,
     * which needs no dedicated interface. It is written by the handler and read by connect().
     */
    public String mNetInterface;
    private ServiceHandler mServiceHandler;

    public ConnectByAp(Context context) {
        mContext = context;
        mConnMgr = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The handler runs on the looper of the thread that builds this object.
        mServiceHandler = new ServiceHandler(this, Looper.myLooper(), mContext);
    }

    /**
     * Splits the timeout into up to 99 waits, since iTime runs from 1 to 99. For example, 5000 ms
     * gives 50 ms slices, about 4950 ms in all, and 50 ms gives 1 ms slices. A timeout of zero or
     * less uses 300 ms slices and never advances iTime, so it loops until a notification arrives.
     */
    private void waitNotification(long timeout) {
        long realTimeout = timeout;
        if (timeout <= 0) {
            realTimeout = 300;
        } else if (timeout <= 100) {
            realTimeout = 1;
        } else {
            realTimeout = timeout / 100;
        }
        int iTime = 1;
        // If not received the CONNECTED() notification, wait for continuing
        while (iTime < 100) {
            if (!waitState(realTimeout)) {
                if (timeout > 0) {
                    iTime++;
                }
            } else {
                break;
            }
        }
    }

    /**
     * Reads the type column of the APN row with this _id and connects by that type. If no row
     * matches, the type stays null and the string overload returns false.
     */
    public boolean connect(int ApnID, long timeout) {
        // Check the legality of the ApnID
        if (ApnID == -1) {
            return false;
        }
        // Get the apn type to identify the using apn
        String apn_type = null;
        Cursor cr = mContext.getContentResolver().query(
                Telephony.Carriers.CONTENT_URI,
                new String[] {
                    "type"
                },
                String.format("%s=\"%s\"", new Object[] {
                    "_id", ApnID
                }), null, null);
        if (cr == null) {
            return false;
        }
        if (cr.moveToNext()) {
            apn_type = cr.getString(0);
        }
        cr.close();
        // Connect through the specified apn type
        return connect(apn_type, timeout);
    }

    /**
     * Makes up to three attempts. An attempt fails, and iCount grows, whenever mNetInterface is
     * still null after it, including when the result code is neither 0 nor 1. A non-empty
     * interface ends the loop through its condition, and an empty one ends it through the break.
     * Returns true for an empty or non-empty interface.
     */
    public boolean connect(String apType, long timeout) {

        if (apType == null // Check if the apType is legal
            || mServiceHandler == null) // check if disconnect() has been called
        {
            return false;
        }

        this.apType = apType;

        int iCount = 0;
        mNetInterface = null;
        retry:
        while (TextUtils.isEmpty(mNetInterface) && iCount < 3) {
            Log.d(TAG, "Using network feature, apType:" + apType);
            // Drops permits left by earlier state changes so they cannot end this wait early.
            semaphore.drainPermits();
            // The result codes 0 and 1 are handled as "already active" and "request started"; any
            // other code just counts as a failed attempt.
            int result = mConnMgr.startUsingNetworkFeature(
                    ConnectivityManager.TYPE_MOBILE, apType);
            switch (result) {
            case 0:
                // Feature already active: get net interface of this ap type now
                Log.d(TAG, "FEATURE_ALREADY_ACTIVE, apType:" + apType);
                // The "internet" ap type needs no dedicated interface
                if (TextUtils.equals("internet", apType)) {
                    mNetInterface = "";
                    // Leaves the whole loop at once, so the socket interface binding is left as it
                    // was.
                    break retry;
                } else {
                    NetworkInfo[] infos = mConnMgr.getAllNetworkInfo();

                    for (NetworkInfo info : infos) {
                        if (TextUtils.equals(apType, OmsNetwork.getApType(info)) && info.isConnected()) {
                            mNetInterface = OmsNetwork.getInterfaceName(info);
                            // The first connected network of the requested type supplies the
                            // interface.
                            break;
                        }
                    }
                }
                break;
            case 1:
                // Request started: wait for the state change notification
                Log.d(TAG, "wait for notify from ServiceHandler...");
                // By the time this returns with a permit, the handler has already set
                // mNetInterface for the matching event.
                waitNotification(timeout);
                Log.d(TAG, "wait for notify from ServiceHandler...returned, mNetInterface:"
                        + mNetInterface);
                break;
            }
            // Retry when no interface was obtained
            if (mNetInterface == null) {
                iCount++;
                continue;
            }
            // An empty interface means the default route, so the socket binding is cleared instead
            // of set.
            if (mNetInterface.length() <= 0) {
                OmsNetwork.setSocketInterface(null);
                break;
            }
            // Set the net interface
            OmsNetwork.setSocketInterface(mNetInterface);
        }
        Log.d(TAG, "Using network feature, interface:" + mNetInterface);
        return mNetInterface != null;
    }

    public void disconnect() {
        OmsNetwork.setSocketInterface(null);
        // Nulling the handler makes every later connect() call return false.
        mServiceHandler.disconnect();
        mServiceHandler = null;
    }

    public void notifyState() {
        // Adds one permit per matching state change; the permits do not stack across attempts
        // because connect() drains them first.
        semaphore.release();
    }

    /**
     * Returns false on timeout or interrupt. A timeout of zero or less blocks until a permit
     * arrives.
     */
    public boolean waitState(long timeoutMills) {
        boolean res = true;
        try {
            if (timeoutMills > 0) {
                res = semaphore.tryAcquire(timeoutMills, TimeUnit.MILLISECONDS);
            } else {
                semaphore.acquire();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            res = false;
        }
        return res;
    }

    /**
     * Static nested handler that reaches the owner through an explicit reference and turns
     * connectivity broadcasts into permits.
     */
    public static class ServiceHandler extends Handler {

        final ConnectByAp connectByAp;

        private static final int EVENT_DATA_STATE_CHANGED = 1;

        private NetworkConnectivityListener mConnectivityListener;

        public ServiceHandler(ConnectByAp connectByAp, Looper looper, Context context) {

            super(looper);

            this.connectByAp = connectByAp;

            // Setup the Listener to listen the network state
            // EVENT_DATA_STATE_CHANGED will be the hand message type
            mConnectivityListener = new NetworkConnectivityListener(context);
            mConnectivityListener.registerHandler(this);
            // The listener is registered before it starts, so the first state change already
            // reaches this handler.
            mConnectivityListener.startListening();
        }

        public void disconnect() {
            mConnectivityListener.stopListening();
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case EVENT_DATA_STATE_CHANGED:
                if (mConnectivityListener != null) {
                    NetworkInfo networkInfo = mConnectivityListener.getNetworkInfo();
                    if (networkInfo != null) {
                        String apType = OmsNetwork.getApType(networkInfo);
                        // Check is the connection of this ap type is OK
                        NetworkInfo.State state = networkInfo.getState();
                        if (state == NetworkInfo.State.CONNECTED) {
                            // Connection is OK, get the interface
                            if (TextUtils.equals("internet", apType)) {
                                // The internet type counts only on a mobile network; on another
                                // network the value stays null, so connect() retries.
                                if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                                    connectByAp.mNetInterface = "";
                                } else {
                                    // Not a mobile connection, leave the interface unset
                                    connectByAp.mNetInterface = null;
                                }
                            } else {
                                connectByAp.mNetInterface = OmsNetwork.getInterfaceName(networkInfo);
                            }

                        } else if (state == NetworkInfo.State.DISCONNECTED) {
                            NetworkInfo.DetailedState detailedState = networkInfo.getDetailedState();
                            String reason = networkInfo.getReason();
                            if (detailedState == NetworkInfo.DetailedState.FAILED) {
                                Log.d(ConnectByAp.TAG, "!!!FAILED to connect.");
                            } else if (TextUtils.equals(reason, "deactivedByNetwork")) {
                                Log.d(ConnectByAp.TAG, "!!!Connection was broken by network.");
                            } else if (TextUtils.equals(reason, "roamingOn")) {
                                Log.d(ConnectByAp.TAG, "!!!Connection was broken for roaming.");
                            } else {
                                Log.d(ConnectByAp.TAG, "Network status changed, apType: " + OmsNetwork.getApType(networkInfo) + ", detailState: " + detailedState + ", reason: " + reason);
                            }
                        }
                    }
                    // It is the apType request sent just now
                    if (networkInfo != null && TextUtils.equals(OmsNetwork.getApType(networkInfo), connectByAp.apType)
                            && (networkInfo.getState() == NetworkInfo.State.CONNECTED
                                || networkInfo.getState() == NetworkInfo.State.DISCONNECTED)) {
                        // Releases only for the APN type last passed to connect(), and only in
                        // CONNECTED or DISCONNECTED. Other types and intermediate states leave the
                        // waiter blocked.
                        connectByAp.notifyState();
                    }
                }
                break;
            }
        }
    }
}
