package cn.telvebex.gamecommunity.utility;

/**
 * List-status keys of the user lists (1 = friends).
 */
public class UserType {

    public static String getFilterKey(int type) {
        return "User_" + type;
    }

}
