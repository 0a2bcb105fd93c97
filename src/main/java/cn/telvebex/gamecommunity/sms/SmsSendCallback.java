package cn.telvebex.gamecommunity.sms;

import android.content.Context;

/**
 * Result of one text message sent through SmsUtils; all methods are called on the main thread.
 */
public abstract class SmsSendCallback {

    protected Context mContext;

    public SmsSendCallback(Context context) {
        mContext = context;
    }

    public abstract void onSendSuccess(String destination, String text);

    public abstract void onSendFailure(String destination, String text);

    /**
     * No answer about the sending within the time given to SmsUtils.sendMessage.
     */
    public abstract void onTimeout();

    /**
     * The network reported that the message was not delivered.
     */
    public void onDeliverFailure(String destination, String text) {
    }

}
