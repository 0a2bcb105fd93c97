package cn.telvebex.gamecommunity.callback;

/**
 * Base of the request callbacks; each subclass adds its own onSuccess. A failure is ignored
 * unless a subclass overrides onFailure.
 */
public abstract class BaseCallback {

    public void onFailure(String message) {
    }

}
