package cn.telvebex.gamecommunity.request;

import cn.telvebex.gamecommunity.api.GameCommunityMain;
import cn.telvebex.gamecommunity.utility.Const;

/**
 * One HTTP request to the community server. The URL is the server URL plus path(); the server URL
 * is Const.BASE_SERVER_URL unless the system property "community.server.url" names another.
 */
public abstract class BaseRequest {

    private RequestArgs mArgs;

    public BaseRequest() {
        this(new RequestArgs());
    }

    public BaseRequest(RequestArgs args) {
        mArgs = args;
    }

    public RequestArgs getArgs() {
        return mArgs;
    }

    public String method() {
        return Const.METHOD_GET;
    }

    public abstract String path();

    public String url() {
        return System.getProperty("community.server.url", Const.BASE_SERVER_URL) + path();
    }

    public boolean wantsLogin() {
        return false;
    }

    /**
     * Called on the main thread with the HTTP status code and the body (null if there was none).
     */
    public abstract void onResponse(int responseCode, byte[] responseBody);

    /**
     * Called on the main thread when the request could not be sent or answered at all.
     */
    public abstract void onResponseError(String message);

    public void launch() {
        GameCommunityMain.makeRequest(this);
    }

}
