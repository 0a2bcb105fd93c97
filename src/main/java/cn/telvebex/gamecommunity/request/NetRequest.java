package cn.telvebex.gamecommunity.request;

import cn.telvebex.gamecommunity.api.GameCommunityMain;
import cn.telvebex.gamecommunity.exception.ServerException;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.Util;

/**
 * A request whose answer is XML mapped to a Resource through Util.getObjectFromXml. A 2xx answer
 * that maps to a resource goes to onSuccess whatever its status value, since callers read the
 * status themselves (token login tells 1004 apart); an exception element, a non-2xx code or an
 * unreadable body goes to onFailure.
 */
public abstract class NetRequest extends BaseRequest {

    public NetRequest() {
        super();
    }

    public NetRequest(RequestArgs args) {
        super(args);
    }

    /**
     * The path of a call of this game: /op/games/{app id}/{path}.
     */
    public String getRelatedPath(String path) {
        return "/op/games/" + GameCommunityMain.getInstance().getAppID() + "/" + path;
    }

    public void onSuccess(Object response) {
    }

    /**
     * Shows the message, unless a subclass handles it.
     */
    public void onFailure(String message) {
        if (GameCommunityMain.getInstance() != null) {
            Util.showMessage(GameCommunityMain.getInstance().getContext(), message);
        }
    }

    @Override
    public void onResponse(int responseCode, byte[] responseBody) {
        Object response = responseBody == null ? null : Util.getObjectFromXml(responseBody);
        if (response instanceof ServerException) {
            onFailure(((ServerException) response).getMessage());
        } else if (200 <= responseCode && responseCode < 300 && response != null) {
            onSuccess(response);
        } else if (responseCode >= 300 || responseCode < 200) {
            onFailure(GameCommunityMain.getRString(ResourcesUtil.getString("gc_error_network")));
        } else {
            onFailure(GameCommunityMain.getRString(ResourcesUtil.getString("gc_unexpected_response_format")));
        }
    }

    @Override
    public void onResponseError(String message) {
        onFailure(message);
    }

}
