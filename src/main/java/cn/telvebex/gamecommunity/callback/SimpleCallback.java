package cn.telvebex.gamecommunity.callback;

/**
 * Callback of requests that answer only a message.
 */
public abstract class SimpleCallback extends BaseCallback {

    public abstract void onSuccess(String message);

}
