package cn.telvebex.gamecommunity.utility;

/**
 * Which scores a leaderboard list shows: the game, the leaderboard, its type (total / day / week /
 * month) and the span of data.
 */
public class ScoreType {

    public String gameId;
    public String leaderboardId;
    public int leaderboardType;
    public int dataSpan;

    public ScoreType(String gameId, String leaderboardId, int leaderboardType, int dataSpan) {
        this.gameId = gameId;
        this.leaderboardId = leaderboardId;
        this.leaderboardType = leaderboardType;
        this.dataSpan = dataSpan;
    }

    /**
     * The list-status key of this score list.
     */
    public static String getFilterType(ScoreType type) {
        return "Score_" + type.gameId + "_" + type.leaderboardId + "_" + type.leaderboardType + "_" + type.dataSpan;
    }

}
