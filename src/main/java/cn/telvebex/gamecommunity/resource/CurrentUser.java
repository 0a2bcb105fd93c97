/*
 * Sends three logged-in POST requests for the current user: add a friend, change the nickname and
 * change the password. It also supplies the ResourceClass that builds CurrentUser instances. Each
 * static call fills a RequestArgs map and defines an anonymous NetRequest that gives the HTTP
 * method, the path and the login flag, then calls launch(). Results go to the caller's callback
 * when one is given; with a null callback the request falls back to NetRequest's own onSuccess and
 * onFailure.
 */
package cn.telvebex.gamecommunity.resource;

import cn.telvebex.gamecommunity.api.GameCommunityMain;
import cn.telvebex.gamecommunity.callback.BaseCallback;
import cn.telvebex.gamecommunity.request.NetRequest;
import cn.telvebex.gamecommunity.request.RequestArgs;
import cn.telvebex.gamecommunity.response.Response;

public class CurrentUser extends User {

    /**
     * 添加某个用户为当前用户的好友
     *
     * @param friendId 需要添加为好友的用户id
     * @param callback
     */
    public static void beFriend(String friendId, final BefriendCallback callback) {
        RequestArgs args = new RequestArgs();
        // The id is sent under the key friendId exactly as passed, with no check for null or
        // empty.
        args.put("friendId", friendId);
        new NetRequest(args) {

            @Override
            public String method() {
                return "POST";
            }

            @Override
            public boolean wantsLogin() {
                return true;
            }

            // A failure reaches exactly one handler: the callback if there is one, otherwise the
            // inherited handler, never both.
            @Override
            public void onFailure(String msg) {
                if (callback != null) {
                    callback.onFailure(msg);
                } else {
                    super.onFailure(msg);
                }
            }

            @Override
            public void onSuccess(Object response) {
                if (callback != null) {
                    callback.onSuccess();
                } else {
                    super.onSuccess(response);
                }
            }

            @Override
            public String path() {
                return "/op/friend_requests/friend_add";
            }

        }.launch();
    }

    /**
     * Callers subclass this to learn that the friend request succeeded; failures arrive through
     * the onFailure inherited from BaseCallback, called above.
     */
    public abstract static class BefriendCallback extends BaseCallback {

        public abstract void onSuccess();

    }

    /**
     * Registers CurrentUser under the resource name currentUser. The factory returns a fresh empty
     * instance on each call, and this method adds no attributes of its own.
     */
    public static ResourceClass getResourceClass() {
        return new ResourceClass(CurrentUser.class, "currentUser") {
            @Override
            public Resource factory() {
                return new CurrentUser();
            }
        };
    }

    public static void modifyName(String name, final UpdateInfoCallback callback) {
        RequestArgs args = new RequestArgs();
        args.put("name", name);
        new NetRequest(args) {

            @Override
            public String method() {
                return "POST";
            }

            @Override
            public boolean wantsLogin() {
                return true;
            }

            @Override
            public void onFailure(String msg) {
                if (callback != null) {
                    callback.onFailure(msg);
                } else {
                    super.onFailure(msg);
                }
            }

            @Override
            public void onSuccess(Object response) {
                if (callback != null) {
                    // The response is cast to Response so that the server's message text can be
                    // passed to the callback.
                    Response r = (Response) response;
                    callback.onSuccess(r.getMessage());
                } else {
                    super.onSuccess(response);
                }
            }

            @Override
            public String path() {
                // The app id is read from the GameCommunityMain singleton when path() runs, so the
                // nickname endpoint is tied to the running game.
                return "/op/games/" + GameCommunityMain.getInstance().getAppID() + "/up_nick_name";
            }

        }.launch();
    }

    public static void modifyPwd(String oldPwd, String nowPwd, final UpdateInfoCallback callback) {
        RequestArgs args = new RequestArgs();
        args.put("oldpwd", oldPwd);
        // The nowPwd argument goes out under the key newpwd, next to oldpwd.
        args.put("newpwd", nowPwd);
        new NetRequest(args) {

            @Override
            public String method() {
                return "POST";
            }

            @Override
            public boolean wantsLogin() {
                return true;
            }

            @Override
            public void onFailure(String msg) {
                if (callback != null) {
                    callback.onFailure(msg);
                } else {
                    super.onFailure(msg);
                }
            }

            @Override
            public void onSuccess(Object response) {
                if (callback != null) {
                    Response r = (Response) response;
                    callback.onSuccess(r.getMessage());
                } else {
                    super.onSuccess(response);
                }
            }

            @Override
            public String path() {
                // Same app-id scoping as the nickname path, with a different endpoint name.
                return "/op/games/" + GameCommunityMain.getInstance().getAppID() + "/up_user_pwd";
            }

        }.launch();
    }

    /**
     * Shared by modifyName and modifyPwd; onSuccess receives the message read from the Response.
     */
    public abstract static class UpdateInfoCallback extends BaseCallback {

        public abstract void onSuccess(String message);

    }

}
