package cn.telvebex.gamecommunity.callback;

import cn.telvebex.gamecommunity.resource.User;

/**
 * Told by the SDK when a user logs in or out.
 */
public interface ILogin {

    void userLoggedIn(User user);

    void userLoggedOut(User user);

}
