package cn.telvebex.gamecommunity.api;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import cn.telvebex.gamecommunity.callback.IChallenge;
import cn.telvebex.gamecommunity.callback.ILogin;
import cn.telvebex.gamecommunity.resource.Achievement.UnlockCallback;
import cn.telvebex.gamecommunity.resource.Challenge;
import cn.telvebex.gamecommunity.resource.Score.SubmitScoreCallback;
import cn.telvebex.gamecommunity.resource.Score.SubmitToCallback;
import cn.telvebex.gamecommunity.sms.SmsSendCallback;

/**
 * 游戏圈的API接口
 */
public class GameCommunity {

  /**
   * 初始化游戏圈SDK
   * 
   * @param activity 上下文信息
   * @param gameId 游戏Id
   * @param appId 应用Id
   * @param channel 渠道
   * @param key 游戏对应的密钥
   * @param cmd commandId字段
   */
  public static void initializeSDK(Activity activity, String gameId, String appId, String channel,
      String key, String cmd) {
    // Every method in this class only forwards to GameCommunityMain. This call, the launch calls
    // and exit are static there; the rest go through getInstance().
    GameCommunityMain.initializeSDK(activity, gameId, appId, key, channel, cmd);
  }

  /**
   * 进入游戏圈
   * 
   * @param context 上下文信息
   */
  public static void launchGameCommunity(Context context) {
    GameCommunityMain.enterGameCommunity(context);
  }

  /**
   * 游戏推荐
   * 
   * @param context 上下文信息
   */
  public static void launchGameRecommend(Context context) {
    GameCommunityMain.viewRecommendGames(context);
  }

  /**
   * 打开成就
   * 
   * @param achievementId 成就id
   */
  public static void openAchievement(String achievementId) {
    GameCommunityMain.getInstance().openAchievement(achievementId);
  }

  /**
   * 打开成就
   * 
   * @param achievementId 成就id
   * @param callback 解锁结果的回调接口
   */
  public static void openAchievement(String achievementId, UnlockCallback callback) {
    GameCommunityMain.getInstance().openAchievement(achievementId, callback);
  }

  /**
   * 设置挑战的回调
   * 
   * @param challenge 挑战的回调
   */
  public static void setChallengeDelegate(IChallenge challenge) {
    GameCommunityMain.getInstance().setChallengeDelegate(challenge);
  }

  /**
   * 获取当前挑战的Id
   */
  public static String getCurrentChallengeId() {
    // This becomes null after clearChallengeState clears a set challenge.
    return GameCommunityMain.getInstance().getCurrentChallengeId();
  }

  /**
   * 获取当前挑战的跨专区挑战Id
   */
  public static String getCurrentChallengeCrossId() {
    return GameCommunityMain.getInstance().getCurrentChallengeCrossId();
  }

  /**
   * 清除当前挑战状态
   */
  public static void clearChallengeState() {
    // Both ids are cleared only when a current challenge id is set. With no current id, a
    // remaining cross id is left as it is.
    if (!TextUtils.isEmpty(getCurrentChallengeId())) {
      GameCommunityMain.getInstance().setCurrentChallengeId(null);
      GameCommunityMain.getInstance().setCurrentChallengeCrossId(null);
    }
  }

  /**
   * 提交挑战分数到服务器
   * 
   * @param context 上下文信息
   * @param score 当前分数
   */
  public static void commitChallengeScore(Context context, long score) {
    GameCommunityMain.getInstance().commitChallengeScore(context, score);
  }

  /**
   * 提交挑战分数到服务器
   * 
   * @param context 上下文信息
   * @param score 当前分数
   * @param callback 结果的回调接口
   */
  public static void commitChallengeScore(Context context, long score,
      Challenge.SubmitScoreCallback callback) {
    GameCommunityMain.getInstance().commitChallengeScore(context, score, callback);
  }

  /**
   * 提交排行榜的分数和Msisdn
   * 
   * @param context 上下文信息
   * @param msisdn 用户的Msisdn
   * @param score 提交的分数
   */
  public static void commitScoreWithRank(Context context, String msisdn, long score) {
    // The msisdn and score are passed on unchanged, with no checks here.
    GameCommunityMain.getInstance().commitScoreWithRank(context, msisdn, score);
  }

  /**
   * 提交排行榜的分数和Msisdn
   * 
   * @param msisdn 用户的Msisdn
   * @param score 提交的分数
   * @param callback 结果回调接口
   */
  public static void commitScoreWithRank(String msisdn, long score, SubmitScoreCallback callback) {
    GameCommunityMain.getInstance().commitScoreWithRank(msisdn, score, callback);
  }

  /**
   * 指定appKey提交积分到泛排行榜服务器
   * 
   * @param appKey 游戏appKey
   * @param score 玩家的积分
   * @param listener 积分提交结果的回调
   */
  public static void commitScore(String appKey, long score, SubmitToCallback listener) {
    GameCommunityMain.getInstance().commitScore(appKey, score, listener);
  }

  /**
   * 指定appKey提交积分到泛排行榜服务器
   * 
   * @param appKey 游戏appKey
   * @param score 玩家的积分
   */
  public static void commitScore(String appKey, long score) {
    GameCommunityMain.getInstance().commitScore(appKey, score);
  }

  /**
   * 使用SDK当前的appKey以短信方式提交泛排行榜分数
   * 
   * @param score 玩家的积分
   */
  public static void sendScoreMessage(long score) {
    // The appKey is read from the SDK at call time. This is the same as commitScoreByMessage with
    // the current key.
    GameCommunityMain.getInstance().sendScoreMessage(
        GameCommunityMain.getInstance().getAppKey(), score);
  }

  /**
   * 使用短信方式完成泛排行榜功能
   * 
   * @param appKey 游戏appKey
   * @param score 上行短信中携带的玩家积分
   */
  public static void commitScoreByMessage(String appKey, long score) {
    // This takes the same SMS path as sendScoreMessage, but with the caller's key and no callback.
    GameCommunityMain.getInstance().sendScoreMessage(appKey, score);
  }

  /**
   * 使用短信方式完成泛排行榜功能
   * 
   * @param appKey 游戏appKey
   * @param score 上行短信中携带的玩家积分
   * @param callback 提交短信的回调接口
   */
  public static void commitScoreByMessage(String appKey, long score, SmsSendCallback callback) {
    // The callback is handed on with the message, so the caller learns the send result there.
    GameCommunityMain.getInstance().sendScoreMessage(appKey, score, callback);
  }

  /**
   * 退出SDK
   */
  public static void exit() {
    // Called statically like initializeSDK, so no instance is fetched here.
    GameCommunityMain.exit();
  }

  /**
   * 设置登录的回调
   * 
   * @param login 登录的回调
   */
  public static void setLoginDelegate(ILogin login) {
    GameCommunityMain.getInstance().setLoginDelegate(login);
  }

}
