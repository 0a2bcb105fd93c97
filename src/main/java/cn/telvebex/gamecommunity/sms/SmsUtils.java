/*
 * Sends one text message and turns the system's "sent" and "delivered" broadcasts into
 * SmsSendCallback calls. Each call registers its own receiver under actions made unique by a
 * counter. A shared flag lets only the first of the sent answer, the timeout or a thrown exception
 * reach the callback. The receiver is unregistered after a send failure, a timeout, an exception
 * or the delivered answer.
 */
package cn.telvebex.gamecommunity.sms;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telephony.SmsManager;

/**
 * Sends a text message with SmsManager and reports the sent / delivered results (and a timeout)
 * to a SmsSendCallback.
 */
public class SmsUtils {

    private static final String ACTION_SENT = "cn.telvebex.gamecommunity.SMS_SENT";
    private static final String ACTION_DELIVERED = "cn.telvebex.gamecommunity.SMS_DELIVERED";

    /**
     * Bumped on each send and used both as the PendingIntent request code and as the suffix of
     * both actions, so two sends in flight get separate intents and neither receiver hears the
     * other's answers.
     */
    private static int sRequestCode = 0;

    /**
     * @param timeoutMs time allowed for the "sent" answer before onTimeout; 0 waits without limit
     */
    public static void sendMessage(final Context context, final String destination, final String text,
            final SmsSendCallback callback, int timeoutMs) {
        final Context app = context.getApplicationContext();
        final int code = ++sRequestCode;
        final String sentAction = ACTION_SENT + code;
        final String deliveredAction = ACTION_DELIVERED + code;
        final Handler handler = new Handler(Looper.getMainLooper());
        // A one-element array because the receiver, the timeout runnable and the catch block all
        // capture it and must change it.
        final boolean[] answered = new boolean[1];

        final BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                if (sentAction.equals(intent.getAction())) {
                    if (answered[0]) return;
                    answered[0] = true;
                    if (getResultCode() == Activity.RESULT_OK) {
                        callback.onSendSuccess(destination, text);
                    } else {
                        callback.onSendFailure(destination, text);
                        app.unregisterReceiver(this);
                    }
                } else if (deliveredAction.equals(intent.getAction())) {
                    // A successful delivery is not reported; the receiver is released either way,
                    // as this is the last answer it waits for.
                    if (getResultCode() != Activity.RESULT_OK) {
                        callback.onDeliverFailure(destination, text);
                    }
                    app.unregisterReceiver(this);
                }
            }
        };
        IntentFilter filter = new IntentFilter(sentAction);
        filter.addAction(deliveredAction);
        // Context.RECEIVER_NOT_EXPORTED exists only from API 33, and the check against 23 below
        // does the same for PendingIntent.FLAG_IMMUTABLE.
        if (Build.VERSION.SDK_INT >= 33) {
            app.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            app.registerReceiver(receiver, filter);
        }
        int flags = Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0;
        PendingIntent sent = PendingIntent.getBroadcast(app, code,
                new Intent(sentAction).setPackage(app.getPackageName()), flags);
        PendingIntent delivered = PendingIntent.getBroadcast(app, code,
                new Intent(deliveredAction).setPackage(app.getPackageName()), flags);

        // The timeout only races the sent answer; once that arrives, the delivered answer is
        // awaited with no limit.
        if (timeoutMs > 0) {
            handler.postDelayed(new Runnable() {
                public void run() {
                    if (answered[0]) return;
                    answered[0] = true;
                    app.unregisterReceiver(receiver);
                    callback.onTimeout();
                }
            }, timeoutMs);
        }
        // A RuntimeException from sendTextMessage is reported as a send failure unless an answer
        // was already given.
        try {
            SmsManager.getDefault().sendTextMessage(destination, null, text, sent, delivered);
        } catch (RuntimeException e) {
            if (!answered[0]) {
                answered[0] = true;
                app.unregisterReceiver(receiver);
                callback.onSendFailure(destination, text);
            }
        }
    }

}
