package cn.telvebex.sdk.callback;

/**
 * Base of the request callbacks; subclasses add their success method.
 */
public abstract class BaseCallback {

    public void onFailure(String message) {
    }

}
