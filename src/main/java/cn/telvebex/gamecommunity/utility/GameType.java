package cn.telvebex.gamecommunity.utility;

/**
 * List-status keys of the game lists, one per list type.
 */
public class GameType {

    public static String getFilterKey(int type) {
        return "Game_" + type;
    }

}
