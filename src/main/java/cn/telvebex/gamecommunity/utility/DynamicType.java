package cn.telvebex.gamecommunity.utility;

/**
 * List-status keys of the dynamic feed pages (1 players, 2 friends, 3 mine).
 */
public class DynamicType {

    public static String getFilterType(int type) {
        return "Movement_" + type;
    }

}
