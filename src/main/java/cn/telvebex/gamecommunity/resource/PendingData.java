/*
 * Holds the player and game ids and the value, together with the ids of what the value belongs to:
 * an achievement, a leaderboard, a challenge and the cross id. Every field is a String with a
 * plain getter and setter. No field is checked, and a field never set reads as null.
 */
package cn.telvebex.gamecommunity.resource;

/**
 * A score, achievement unlock or challenge score that could not be sent; kept in the SavedData
 * table and sent again when the community screen resumes.
 */
public class PendingData extends Resource {

    private String mGameId;
    private String mUserId;
    /**
     * Kept as text, so one field can carry a score or any other pending value alike.
     */
    private String mValue;
    private String mAchievementId;
    private String mLeaderboardId;
    private String mChallengeId;
    private String mGameCrossId;

    public String getGameId() {
        return mGameId;
    }

    public void setGameId(String gameId) {
        mGameId = gameId;
    }

    public String getUserId() {
        return mUserId;
    }

    public void setUserId(String userId) {
        mUserId = userId;
    }

    public String getValue() {
        return mValue;
    }

    public void setValue(String value) {
        mValue = value;
    }

    public String getAchievementId() {
        return mAchievementId;
    }

    public void setAchievementId(String achievementId) {
        mAchievementId = achievementId;
    }

    public String getLeaderboardId() {
        return mLeaderboardId;
    }

    public void setLeaderboardId(String leaderboardId) {
        mLeaderboardId = leaderboardId;
    }

    public String getChallengeId() {
        return mChallengeId;
    }

    public void setChallengeId(String challengeId) {
        mChallengeId = challengeId;
    }

    public String getGameCrossId() {
        return mGameCrossId;
    }

    public void setGameCrossId(String gameCrossId) {
        mGameCrossId = gameCrossId;
    }

}
