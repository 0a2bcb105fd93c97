/*
 * Models a game level as a title plus a leaderboard id, and fetches the level list for a game
 * version. getGameLevels sends a logged-in GET. Its success handler expects a GameLevelResponse
 * and passes that response's level list to a GameLevelCallback. getResourceClass registers the
 * type under the name levels, with title and leaderboardId string attributes that read and write
 * the two fields.
 */
package cn.telvebex.gamecommunity.resource;

import android.text.TextUtils;

import cn.telvebex.gamecommunity.api.GameCommunityMain;
import cn.telvebex.gamecommunity.attribute.StringAttribute;
import cn.telvebex.gamecommunity.callback.BaseCallback;
import cn.telvebex.gamecommunity.request.NetRequest;
import cn.telvebex.gamecommunity.request.RequestArgs;
import cn.telvebex.gamecommunity.response.GameLevelResponse;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;

import java.util.List;
import java.util.Map;

public class GameLevel extends Resource {

    /**
     * Package-private; written by the attribute setters registered below and by the public
     * setters.
     */
    String mLeaderboardId;
    String mTitle;

    /**
     * 获取指定游戏版本或者当前游戏版本的关卡信息
     *
     * @param productId 游戏版本ID，如果为空，获取当前游戏版本的关卡信息，否则获取该产品ID对应的游戏版本的关卡信息
     * @param callback
     */
    public static void getGameLevels(String productId, final GameLevelCallback callback) {
        RequestArgs args = new RequestArgs();
        // TextUtils.isEmpty is true for both null and an empty string, so either one leaves
        // product_id out and the current version's levels are requested. A value such as "abc" is
        // sent as product_id=abc.
        if (!TextUtils.isEmpty(productId)) {
            args.put("product_id", productId);
        }
        new NetRequest(args) {

            @Override
            public String method() {
                return "GET";
            }

            @Override
            public boolean wantsLogin() {
                return true;
            }

            // Unlike CurrentUser, the inherited handler always runs first, and the callback, if
            // there is one, runs after it.
            @Override
            public void onFailure(String msg) {
                super.onFailure(msg);
                if (callback != null) {
                    callback.onFailure(msg);
                }
            }

            // With a null callback the response is ignored and super.onSuccess is not called.
            @Override
            public void onSuccess(Object response) {
                if (callback != null) {
                    // An exception anywhere in this block becomes a call to this request's
                    // onFailure, so both the inherited handler and callback.onFailure run with the
                    // localized gc_unexpected_response_format text. That covers the cast,
                    // getGameLevels, and the caller's own onSuccess.
                    try {
                        GameLevelResponse res = (GameLevelResponse) response;
                        List tList = res.getGameLevels();
                        callback.onSuccess(tList);
                    } catch (Exception e) {
                        onFailure(GameCommunityMain.getRString(ResourcesUtil.getString("gc_unexpected_response_format")));
                    }
                }
            }

            @Override
            public String path() {
                // The path is built through getRelatedPath instead of being written out in full as
                // in CurrentUser.
                return getRelatedPath("leaderboards/game_levels");
            }

        }.launch();
    }

    public static ResourceClass getResourceClass() {
        ResourceClass rc = new ResourceClass(GameLevel.class, "levels") {
            @Override
            public Resource factory() {
                return new GameLevel();
            }

        };
        // Each entry put here is keyed by attribute name and casts its Resource argument to
        // GameLevel, so any other Resource type passed in throws ClassCastException.
        Map attributes = rc.getAttributes();
        attributes.put("title", new StringAttribute() {
            @Override
            public String get(Resource resource) {
                return ((GameLevel) resource).mTitle;
            }

            @Override
            public void set(Resource resource, String value) {
                ((GameLevel) resource).mTitle = value;
            }
        });
        attributes.put("leaderboardId", new StringAttribute() {
            @Override
            public String get(Resource resource) {
                return ((GameLevel) resource).mLeaderboardId;
            }

            @Override
            public void set(Resource resource, String value) {
                ((GameLevel) resource).mLeaderboardId = value;
            }
        });
        return rc;
    }

    public String getLeaderboardId() {
        return mLeaderboardId;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setLeaderboardId(String leaderboardId) {
        mLeaderboardId = leaderboardId;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public abstract static class GameLevelCallback extends BaseCallback {

        public abstract void onSuccess(List<GameLevel> list);

    }

}
