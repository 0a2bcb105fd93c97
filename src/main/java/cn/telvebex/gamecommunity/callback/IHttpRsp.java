package cn.telvebex.gamecommunity.callback;

/**
 * Result of a request whose answer is one object (a Bitmap, a User...).
 */
public interface IHttpRsp {

    void onSuccess(Object result);

    void onFailure(String message);

}
