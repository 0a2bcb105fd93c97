/*
 * Holds one user's unlocked achievement as three plain strings with getters and setters; nothing
 * here checks or converts them, so the completion date keeps whatever text it was given.
 */
package cn.telvebex.gamecommunity.resource;

/**
 * One achievement a user has unlocked, as kept in the UserAchievement table.
 */
public class UserAchievement extends Resource {

    private String mUserId;
    private String mAchievementId;
    private String mCompleteDate;

    /**
     * Leaves all three fields null until the setters fill them.
     */
    public UserAchievement() {
    }

    /**
     * Stores the values as given; null is accepted for any of them.
     */
    public UserAchievement(String userId, String achievementId, String completeDate) {
        mUserId = userId;
        mAchievementId = achievementId;
        mCompleteDate = completeDate;
    }

    public String getUserId() {
        return mUserId;
    }

    public void setUserId(String userId) {
        mUserId = userId;
    }

    public String getAchievementId() {
        return mAchievementId;
    }

    public void setAchievementId(String achievementId) {
        mAchievementId = achievementId;
    }

    public String getCompleteDate() {
        return mCompleteDate;
    }

    public void setCompleteDate(String completeDate) {
        mCompleteDate = completeDate;
    }

}
