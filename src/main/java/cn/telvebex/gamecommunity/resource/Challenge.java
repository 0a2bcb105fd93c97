/*
 * Challenge holds the fields of one challenge or ranked match, lets server keys be read and
 * written through a ResourceClass of typed accessors, and wraps each challenge server call as an
 * anonymous NetRequest. Each static request method builds RequestArgs from its inputs, picks a
 * path through getRelatedPath, requires login, and launches the request. On success the returned
 * object is cast to the expected response type and its data goes to the caller's callback. Any
 * exception while doing so is turned into a failure carrying the localized
 * gc_unexpected_response_format text. With a null callback, successes are dropped and failures
 * fall back to NetRequest's own onFailure. submitScore also stores failed uploads in the local
 * database.
 */
package cn.telvebex.gamecommunity.resource;

import android.text.TextUtils;

import cn.telvebex.gamecommunity.api.GameCommunityMain;
import cn.telvebex.gamecommunity.attribute.IntegerAttribute;
import cn.telvebex.gamecommunity.attribute.LongAttribute;
import cn.telvebex.gamecommunity.attribute.StringAttribute;
import cn.telvebex.gamecommunity.callback.BaseCallback;
import cn.telvebex.gamecommunity.db.DBHelper;
import cn.telvebex.gamecommunity.request.NetRequest;
import cn.telvebex.gamecommunity.request.RequestArgs;
import cn.telvebex.gamecommunity.response.ChallengeEndResponse;
import cn.telvebex.gamecommunity.response.ChallengeHistoryResponse;
import cn.telvebex.gamecommunity.response.ChallengeListResponse;
import cn.telvebex.gamecommunity.response.ChallengeResponse;
import cn.telvebex.gamecommunity.response.ChallengeScoreUploadResponse;
import cn.telvebex.gamecommunity.response.ChallengeUserResponse;
import cn.telvebex.gamecommunity.response.Response;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;

import java.util.List;

/**
 * A Resource subclass with plain accessors; the static methods below never read the instance state
 * except in the two sponsor requests, which take a Challenge purely as a bag of request
 * parameters.
 */
public class Challenge extends Resource {

  String mChallengeId; // 挑战id
  int mTryCount; // 挑战尝试次数
  int mHonorPoints; // 挑战的荣誉点奖励
  long mScore; // 排位赛的积分
  String mStartTime; // 排位赛的开始时间
  String mEndTime; // 排位赛的结束时间
  /**
   * Private unlike most fields, so other code in the package must use the accessors; the attribute
   * map reaches it as availableTime.
   */
  private String mAvailTime; // 挑战与排位赛的有效时间
  /**
   * Not registered in getResourceClass, so server attribute data never fills it; only setTryTime
   * does, and both sponsor requests send it as time_long.
   */
  private String mTryTime; // 尝试时间
  int mWinCount; // 胜利局数
  int mLossCount; // 失败局数
  String mWinRate; // 胜率
  String mSenderId; // 发起挑战用户ID
  String mReceiverId; // 接受挑战用户ID
  int mHonorPointsUse; // 发起排位赛所用的荣誉
  int mPeopleNum; // 允许的挑战人数
  String mChallengeCrossId; // 排位赛使用的成绩id
  String mContent; // 挑战内容
  int mParticipantNum; // 排位赛参与人数
  int mChallengeType; // 赛事类型

  /**
   * Public and outside the attribute map, so getResourceClass never fills or reads it.
   */
  public String senderName; // 发起挑战的用户的用户名
  /**
   * Sent as by_challenger_uid when sponsoring a challenge; this is separate from mReceiverId,
   * which is what the byChallengerUid attribute maps to.
   */
  public String receiverIds; // 被挑战用户的id

  /**
   * Public flag, false by default, that is not part of the attribute map and is not read by any
   * method in this class.
   */
  public boolean isExpanse = false;

  public String getAvailTime() {
    return mAvailTime;
  }

  public String getChallengeCrossId() {
    return mChallengeCrossId;
  }

  public String getChallengeId() {
    return mChallengeId;
  }

  public int getChallengeType() {
    return mChallengeType;
  }

  public String getContent() {
    return mContent;
  }

  public String getEndTime() {
    return mEndTime;
  }

  public int getHonorPoints() {
    return mHonorPoints;
  }

  public int getHonorPointsUse() {
    return mHonorPointsUse;
  }

  public int getLossCount() {
    return mLossCount;
  }

  public int getParticipantNum() {
    return mParticipantNum;
  }

  public int getPeopleNum() {
    return mPeopleNum;
  }

  public String getReceiverId() {
    return mReceiverId;
  }

  public long getScore() {
    return mScore;
  }

  public String getSenderId() {
    return mSenderId;
  }

  public String getStartTime() {
    return mStartTime;
  }

  public int getTryCount() {
    return mTryCount;
  }

  public String getTryTime() {
    return mTryTime;
  }

  public int getWinCount() {
    return mWinCount;
  }

  public String getWinRate() {
    return mWinRate;
  }

  public void setAvailTime(String availTime) {
    mAvailTime = availTime;
  }

  public void setChallengeCrossId(String challengeCrossId) {
    mChallengeCrossId = challengeCrossId;
  }

  public void setChallengeId(String challengeId) {
    mChallengeId = challengeId;
  }

  public void setChallengeType(int challengeType) {
    mChallengeType = challengeType;
  }

  public void setContent(String content) {
    mContent = content;
  }

  public void setEndTime(String endTime) {
    mEndTime = endTime;
  }

  public void setHonorPoints(int honorPoints) {
    mHonorPoints = honorPoints;
  }

  public void setHonorPointsUse(int honorPointsUse) {
    mHonorPointsUse = honorPointsUse;
  }

  public void setLossCount(int lossCount) {
    mLossCount = lossCount;
  }

  public void setParticipantNum(int participantNum) {
    mParticipantNum = participantNum;
  }

  public void setPeopleNum(int peopleNum) {
    mPeopleNum = peopleNum;
  }

  public void setReceiverId(String receiverId) {
    mReceiverId = receiverId;
  }

  public void setScore(long score) {
    mScore = score;
  }

  public void setSenderId(String senderId) {
    mSenderId = senderId;
  }

  public void setStartTime(String startTime) {
    mStartTime = startTime;
  }

  public void setTryCount(int tryCount) {
    mTryCount = tryCount;
  }

  public void setTryTime(String tryTime) {
    mTryTime = tryTime;
  }

  public void setWinCount(int winCount) {
    mWinCount = winCount;
  }

  public void setWinRate(String winRate) {
    mWinRate = winRate;
  }

  /**
   * Builds a new ResourceClass on every call, named challenger, whose factory makes an empty
   * Challenge, then registers eighteen typed accessors keyed by server name. Every accessor casts
   * its Resource argument to Challenge, so handing one a different Resource subclass throws
   * ClassCastException. Key names do not follow field names; for example experimentNum is the try
   * count, victoryNum the win count and failureNum the loss count.
   */
  public static ResourceClass getResourceClass() {
    // The anonymous subclass only supplies factory(), giving callers a fresh, all-default
    // Challenge to fill through the accessors below.
    ResourceClass challengeResource = new ResourceClass(Challenge.class, "challenger") {

      @Override
      public Resource factory() {
        return new Challenge();
      }
    };
    // challengerId is the key for the challenge id that endChallenge, cancelChallenge and
    // submitScore take as their first argument.
    challengeResource.getAttributes().put("challengerId", new StringAttribute() {

      @Override
      public String get(Resource res) {
        return ((Challenge) res).getChallengeId();
      }

      @Override
      public void set(Resource res, String attribute) {
        ((Challenge) res).setChallengeId(attribute);
      }
    });
    // Integer key for the try count, which the sponsor requests send as experiment_num.
    challengeResource.getAttributes().put("experimentNum", new IntegerAttribute() {

      @Override
      public int get(Resource res) {
        return ((Challenge) res).getTryCount();
      }

      @Override
      public void set(Resource res, int attribute) {
        ((Challenge) res).setTryCount(attribute);
      }
    });
    challengeResource.getAttributes().put("availableTime", new StringAttribute() {

      @Override
      public String get(Resource res) {
        return ((Challenge) res).getAvailTime();
      }

      @Override
      public void set(Resource res, String attribute) {
        ((Challenge) res).setAvailTime(attribute);
      }
    });
    // challengerUid holds the sender's user id and byChallengerUid the single receiver id; neither
    // touches the public receiverIds field.
    challengeResource.getAttributes().put("challengerUid", new StringAttribute() {

      @Override
      public String get(Resource res) {
        return ((Challenge) res).getSenderId();
      }

      @Override
      public void set(Resource res, String attribute) {
        ((Challenge) res).setSenderId(attribute);
      }
    });
    challengeResource.getAttributes().put("byChallengerUid", new StringAttribute() {

      @Override
      public String get(Resource res) {
        return ((Challenge) res).getReceiverId();
      }

      @Override
      public void set(Resource res, String attribute) {
        ((Challenge) res).setReceiverId(attribute);
      }
    });
    challengeResource.getAttributes().put("content", new StringAttribute() {

      @Override
      public String get(Resource res) {
        return ((Challenge) res).getContent();
      }

      @Override
      public void set(Resource res, String attribute) {
        ((Challenge) res).setContent(attribute);
      }
    });
    // The win rate is stored as the server's string; it is not worked out from victoryNum and
    // failureNum here.
    challengeResource.getAttributes().put("ratio", new StringAttribute() {

      @Override
      public String get(Resource res) {
        return ((Challenge) res).getWinRate();
      }

      @Override
      public void set(Resource res, String attribute) {
        ((Challenge) res).setWinRate(attribute);
      }
    });
    // honorPoints is the reward field, while honorUse below is the stake that newChallengeArena
    // sends as honor_use.
    challengeResource.getAttributes().put("honorPoints", new IntegerAttribute() {

      @Override
      public int get(Resource res) {
        return ((Challenge) res).getHonorPoints();
      }

      @Override
      public void set(Resource res, int attribute) {
        ((Challenge) res).setHonorPoints(attribute);
      }
    });
    challengeResource.getAttributes().put("honorUse", new IntegerAttribute() {

      @Override
      public int get(Resource res) {
        return ((Challenge) res).getHonorPointsUse();
      }

      @Override
      public void set(Resource res, int attribute) {
        ((Challenge) res).setHonorPointsUse(attribute);
      }
    });
    challengeResource.getAttributes().put("victoryNum", new IntegerAttribute() {

      @Override
      public int get(Resource res) {
        return ((Challenge) res).getWinCount();
      }

      @Override
      public void set(Resource res, int attribute) {
        ((Challenge) res).setWinCount(attribute);
      }
    });
    challengeResource.getAttributes().put("failureNum", new IntegerAttribute() {

      @Override
      public int get(Resource res) {
        return ((Challenge) res).getLossCount();
      }

      @Override
      public void set(Resource res, int attribute) {
        ((Challenge) res).setLossCount(attribute);
      }
    });
    // The only key using LongAttribute, matching the long score field that submitScore also takes.
    challengeResource.getAttributes().put("score", new LongAttribute() {

      @Override
      public long get(Resource res) {
        return ((Challenge) res).getScore();
      }

      @Override
      public void set(Resource res, long attribute) {
        ((Challenge) res).setScore(attribute);
      }
    });
    challengeResource.getAttributes().put("startTime", new StringAttribute() {

      @Override
      public String get(Resource res) {
        return ((Challenge) res).getStartTime();
      }

      @Override
      public void set(Resource res, String attribute) {
        ((Challenge) res).setStartTime(attribute);
      }
    });
    challengeResource.getAttributes().put("endTime", new StringAttribute() {

      @Override
      public String get(Resource res) {
        return ((Challenge) res).getEndTime();
      }

      @Override
      public void set(Resource res, String attribute) {
        ((Challenge) res).setEndTime(attribute);
      }
    });
    // peopleNum is the allowed head count sent by newChallengeArena; participantNum below is only
    // read back and is never sent by this class.
    challengeResource.getAttributes().put("peopleNum", new IntegerAttribute() {

      @Override
      public int get(Resource res) {
        return ((Challenge) res).getPeopleNum();
      }

      @Override
      public void set(Resource res, int attribute) {
        ((Challenge) res).setPeopleNum(attribute);
      }
    });
    challengeResource.getAttributes().put("participantNum", new IntegerAttribute() {

      @Override
      public int get(Resource res) {
        return ((Challenge) res).getParticipantNum();
      }

      @Override
      public void set(Resource res, int attribute) {
        ((Challenge) res).setParticipantNum(attribute);
      }
    });
    // challengerType is the match type that both sponsor requests send as challenger_type.
    challengeResource.getAttributes().put("challengerType", new IntegerAttribute() {

      @Override
      public int get(Resource res) {
        return ((Challenge) res).getChallengeType();
      }

      @Override
      public void set(Resource res, int attribute) {
        ((Challenge) res).setChallengeType(attribute);
      }
    });
    // leaderboardId fills the cross id, sent as g_leaderboard_id when sponsoring and as
    // leaderboard_id when uploading a score.
    challengeResource.getAttributes().put("leaderboardId", new StringAttribute() {

      @Override
      public String get(Resource res) {
        return ((Challenge) res).getChallengeCrossId();
      }

      @Override
      public void set(Resource res, String attribute) {
        ((Challenge) res).setChallengeCrossId(attribute);
      }
    });
    return challengeResource;
  }

  /**
   * 获取当前用户当前游戏的挑战
   */
  public static void getUserChallenge(final UserChallengeCallback callback) {
    // A request with no arguments; the logged-in session identifies the user, as wantsLogin
    // returns true.
    NetRequest request = new NetRequest() {

      @Override
      public String path() {
        return getRelatedPath("challenger/user_challenger");
      }

      @Override
      public String method() {
        return "POST";
      }

      @Override
      public boolean wantsLogin() {
        return true;
      }

      @Override
      public void onSuccess(Object returnObj) {
        if (callback != null) {
          try {
            // A reply of another type throws ClassCastException here, which the catch below turns
            // into a format failure.
            ChallengeUserResponse response = (ChallengeUserResponse) returnObj;
            callback.onSuccess(response.getChallenge());
          } catch (Exception e) {
            e.printStackTrace();
            // This calls the onFailure override just below, not the callback directly; since
            // callback is non-null on this branch, the callback receives the message.
            onFailure(GameCommunityMain.getRString(ResourcesUtil.getString("gc_unexpected_response_format")));
          }
        }
      }

      @Override
      public void onFailure(String errMsg) {
        // With no callback, the error goes to NetRequest's default handling instead of being lost.
        if (callback != null)
          callback.onFailure(errMsg);
        else
          super.onFailure(errMsg);
      }
    };
    request.launch();
  }

  /**
   * 发起一场1VN的挑战赛
   */
  public static void newChallenge1vN(Challenge challenge, final NewChallengeCallback callback) {
    // The Challenge argument is used only to read parameters; the server's reply produces a
    // separate Challenge for the callback.
    RequestArgs params = new RequestArgs();
    // Put unconditionally here, whereas newChallengeArena adds by_challenger_uid only when
    // receiverIds is non-empty.
    params.put("by_challenger_uid", challenge.receiverIds);
    params.put("challenger_type", String.valueOf(challenge.getChallengeType()));
    // TextUtils.isEmpty is true for both null and empty, so g_leaderboard_id is left out in either
    // case rather than sent blank.
    if (!TextUtils.isEmpty(challenge.getChallengeCrossId())) {
      params.put("g_leaderboard_id", challenge.getChallengeCrossId());
    }
    // The int count is sent as text, e.g. a try count of 3 becomes experiment_num 3.
    params.put("experiment_num",
      String.valueOf(challenge.getTryCount()));
    params.put("time_long", String.valueOf(challenge.getTryTime()));
    // Same path as newChallengeArena, but sent as POST; the two differ in method and in which
    // optional parameters they include.
    NetRequest request = new NetRequest(params) {

      @Override
      public String path() {
        return getRelatedPath("challenger/user_sponsor_challenge");
      }

      @Override
      public String method() {
        return "POST";
      }

      @Override
      public boolean wantsLogin() {
        return true;
      }

      @Override
      public void onSuccess(Object returnObj) {
        if (callback != null) {
          try {
            ChallengeResponse response = (ChallengeResponse) returnObj;
            // The callback gets both the server message and the Challenge taken from the reply.
            callback.onSuccess(response.getMessage(), response.getChallenge());
          } catch (Exception e) {
            e.printStackTrace();
            onFailure(GameCommunityMain.getRString(ResourcesUtil.getString("gc_unexpected_response_format")));
          }
        }
      }

      @Override
      public void onFailure(String errMsg) {
        if (callback != null)
          callback.onFailure(errMsg);
        else
          super.onFailure(errMsg);
      }
    };
    request.launch();
  }

  /**
   * 发起一场挑战赛
   */
  public static void newChallengeArena(Challenge challenge, final NewChallengeCallback callback) {
    // Every parameter after the first three is optional and omitted when unset, so one call can
    // describe different match setups.
    RequestArgs params = new RequestArgs();
    params.put("challenger_type", String.valueOf(challenge.getChallengeType()));
    params.put("experiment_num",
      String.valueOf(challenge.getTryCount()));
    params.put("time_long", String.valueOf(challenge.getTryTime()));
    // Receiver ids are optional here, so a challenge without named receivers can be sponsored.
    if (!TextUtils.isEmpty(challenge.receiverIds)) {
      params.put("by_challenger_uid", challenge.receiverIds);
    }
    if (!TextUtils.isEmpty(challenge.getChallengeCrossId())) {
      params.put("g_leaderboard_id", challenge.getChallengeCrossId());
    }
    // Zero, the field's default, or a negative count leaves people_num out; e.g. 5 is sent as
    // people_num 5, while 0 sends nothing.
    if (challenge.getPeopleNum() > 0) {
      params.put("people_num", String.valueOf(challenge.getPeopleNum()));
    }
    // Same rule as people_num: honor_use is only sent when at least one honor point is staked.
    if (challenge.getHonorPointsUse() > 0) {
      params.put("honor_use",
        String.valueOf(challenge.getHonorPointsUse()));
    }
    NetRequest request = new NetRequest(params) {

      @Override
      public String path() {
        return getRelatedPath("challenger/user_sponsor_challenge");
      }

      // Unlike the POST used by newChallenge1vN for this same path, this request is sent as GET.
      @Override
      public String method() {
        return "GET";
      }

      @Override
      public boolean wantsLogin() {
        return true;
      }

      @Override
      public void onSuccess(Object returnObj) {
        if (callback != null) {
          try {
            ChallengeResponse response = (ChallengeResponse) returnObj;
            callback.onSuccess(response.getMessage(), response.getChallenge());
          } catch (Exception e) {
            e.printStackTrace();
            onFailure(GameCommunityMain.getRString(ResourcesUtil.getString("gc_unexpected_response_format")));
          }
        }
      }

      @Override
      public void onFailure(String errMsg) {
        if (callback != null)
          callback.onFailure(errMsg);
        else
          super.onFailure(errMsg);
      }
    };
    request.launch();
  }

  /**
   * 提交挑战成绩
   */
  public static void submitScore(final String challengeId, final String crossId, final long score,
      final SubmitScoreChallengeCallback callback) {
    // The challenge id goes in as passed, without any empty check.
    RequestArgs params = new RequestArgs();
    params.put("challenger_id", challengeId);
    // An absent cross id is sent as the text 0; e.g. null or empty gives leaderboard_id 0, while
    // abc gives leaderboard_id abc.
    if (!TextUtils.isEmpty(crossId))
      params.put("leaderboard_id", crossId);
    else
      params.put("leaderboard_id", "0");
    // The long score is sent in decimal, e.g. 1500L becomes challenge_score 1500.
    params.put("challenge_score", String.valueOf(score));
    NetRequest request = new NetRequest(params) {

      @Override
      public String path() {
        return getRelatedPath("challenger/upload_challenge_score");
      }

      @Override
      public String method() {
        return "POST";
      }

      @Override
      public boolean wantsLogin() {
        return true;
      }

      @Override
      public void onSuccess(Object returnObj) {
        if (callback != null) {
          try {
            // On success the callback gets the message and the Challenge parsed from the upload
            // reply.
            ChallengeScoreUploadResponse response = (ChallengeScoreUploadResponse) returnObj;
            callback.onSuccess(response.getMessage(), response.getChallenge());
          } catch (Exception e) {
            e.printStackTrace();
            // Unlike the other requests, this goes straight to the callback, not through this
            // request's onFailure.
            callback.onFailure(GameCommunityMain.getRString(ResourcesUtil.getString("gc_unexpected_response_format")));
          }
        }
      }

      @Override
      public void onFailure(String errMsg) {
        // A failed upload is queued locally only when pending-data saving is enabled and a user is
        // logged in; otherwise the score is dropped. A reply onSuccess could not read is not
        // queued: the server answered it. The queue keeps crossId exactly as passed, null or empty
        // included, not the "0" sent to the server. The callback is still told of the failure
        // after queueing.
        if (GameCommunityMain.getInstance().isNeedSavePendingData()
            && GameCommunityMain.getInstance().getCurrentUser() != null) {
          // The stored row records game id, user id, challenge id, cross id and score, enough to
          // identify the upload later.
          PendingData pendingData = new PendingData();
          pendingData.setGameId(GameCommunityMain.getInstance().getAppID());
          pendingData.setUserId(GameCommunityMain.getInstance().getCurrentUser().getUserId());
          pendingData.setChallengeId(challengeId);
          pendingData.setGameCrossId(crossId);
          // Stored as text like the request parameter, e.g. 1500 becomes 1500.
          pendingData.setValue(String.valueOf(score));
          // The write goes through the shared DBHelper tied to the context that GameCommunityMain
          // holds.
          DBHelper.getHelper(GameCommunityMain.getInstance().getContext()).savePendingChallengeData(pendingData);
        }
        // Queueing does not replace the failure report; a null callback again falls back to
        // NetRequest.
        if (callback != null)
          callback.onFailure(errMsg);
        else
          super.onFailure(errMsg);
      }
    };
    request.launch();
  }

  /**
   * 获取与用户个人相关的挑战赛列表
   */
  public static void getResultList(int pageNo, int pageSize, final ListCallback callback) {
    // Page number and size are sent as given, with no range check; the callback receives the list,
    // total pages and current page from the reply.
    RequestArgs params = new RequestArgs();
    params.put("pageNo", String.valueOf(pageNo));
    params.put("pageSize", String.valueOf(pageSize));
    NetRequest request = new NetRequest(params) {

      @Override
      public String path() {
        // my_challenge_exp is the user's own challenge list; getArenaList sends the same arguments
        // to my_challenge_list.
        return getRelatedPath("challenger/my_challenge_exp");
      }

      @Override
      public String method() {
        return "POST";
      }

      @Override
      public boolean wantsLogin() {
        return true;
      }

      @Override
      public void onSuccess(Object returnObj) {
        if (callback != null) {
          try {
            ChallengeListResponse response = (ChallengeListResponse) returnObj;
            callback.onSuccess(response.getChallenges(), response.getPageCount(), response.getCurrentPage());
          } catch (Exception e) {
            e.printStackTrace();
            onFailure(GameCommunityMain.getRString(ResourcesUtil.getString("gc_unexpected_response_format")));
          }
        }
      }

      @Override
      public void onFailure(String errMsg) {
        if (callback != null)
          callback.onFailure(errMsg);
        else
          super.onFailure(errMsg);
      }
    };
    request.launch();
  }

  /**
   * 获取排位赛列表
   */
  public static void getArenaList(int pageNo, int pageSize, final ListCallback callback) {
    // Same request shape and reply type as getResultList; only the server path differs.
    RequestArgs params = new RequestArgs();
    params.put("pageNo", String.valueOf(pageNo));
    params.put("pageSize", String.valueOf(pageSize));
    NetRequest request = new NetRequest(params) {

      @Override
      public String path() {
        return getRelatedPath("challenger/my_challenge_list");
      }

      @Override
      public String method() {
        return "POST";
      }

      @Override
      public boolean wantsLogin() {
        return true;
      }

      @Override
      public void onSuccess(Object returnObj) {
        if (callback != null) {
          try {
            ChallengeListResponse response = (ChallengeListResponse) returnObj;
            callback.onSuccess(response.getChallenges(), response.getPageCount(), response.getCurrentPage());
          } catch (Exception e) {
            e.printStackTrace();
            onFailure(GameCommunityMain.getRString(ResourcesUtil.getString("gc_unexpected_response_format")));
          }
        }
      }

      @Override
      public void onFailure(String errMsg) {
        if (callback != null)
          callback.onFailure(errMsg);
        else
          super.onFailure(errMsg);
      }
    };
    request.launch();
  }

  /**
   * 获取挑战赛的动态消息
   */
  public static void getChallengeDynamic(int pageNo, int pageSize, final ListCallback callback) {
    RequestArgs params = new RequestArgs();
    params.put("pageNo", String.valueOf(pageNo));
    params.put("pageSize", String.valueOf(pageSize));
    NetRequest request = new NetRequest(params) {

      @Override
      public String path() {
        return getRelatedPath("challenger/challenge_movement_list");
      }

      @Override
      public String method() {
        return "POST";
      }

      @Override
      public boolean wantsLogin() {
        return true;
      }

      @Override
      public void onSuccess(Object returnObj) {
        if (callback != null) {
          try {
            // Uses ChallengeHistoryResponse rather than ChallengeListResponse, but hands the same
            // three values to the same ListCallback shape.
            ChallengeHistoryResponse response = (ChallengeHistoryResponse) returnObj;
            callback.onSuccess(response.getChallenges(), response.getPageCount(), response.getCurrentPage());
          } catch (Exception e) {
            e.printStackTrace();
            onFailure(GameCommunityMain.getRString(ResourcesUtil.getString("gc_unexpected_response_format")));
          }
        }
      }

      @Override
      public void onFailure(String errMsg) {
        if (callback != null)
          callback.onFailure(errMsg);
        else
          super.onFailure(errMsg);
      }
    };
    request.launch();
  }

  /**
   * 结束挑战
   */
  public static void endChallenge(final String challengeId, final EndChallengeCallback callback) {
    // The id is sent under challenger_id, the same key submitScore uses.
    RequestArgs params = new RequestArgs();
    params.put("challenger_id", challengeId);
    NetRequest request = new NetRequest(params) {

      @Override
      public String path() {
        return getRelatedPath("challenger/end_challenge");
      }

      @Override
      public String method() {
        return "POST";
      }

      @Override
      public boolean wantsLogin() {
        return true;
      }

      @Override
      public void onSuccess(Object returnObj) {
        if (callback != null) {
          try {
            ChallengeEndResponse response = (ChallengeEndResponse) returnObj;
            // Only the server message is passed on; the reply's other contents are not used.
            callback.onSuccess(response.getMessage());
          } catch (Exception e) {
            e.printStackTrace();
            onFailure(GameCommunityMain.getRString(ResourcesUtil.getString("gc_unexpected_response_format")));
          }
        }
      }

      @Override
      public void onFailure(String errMsg) {
        if (callback != null)
          callback.onFailure(errMsg);
        else
          super.onFailure(errMsg);
      }
    };
    request.launch();
  }

  /**
   * 取消挑战或拒绝挑战
   */
  public static void cancelChallenge(final String challengeId, final CancelChallengeCallback callback) {
    // The parameter key here is challengerId, whereas endChallenge and submitScore use
    // challenger_id.
    RequestArgs params = new RequestArgs();
    params.put("challengerId", challengeId);
    NetRequest request = new NetRequest(params) {

      @Override
      public String path() {
        return getRelatedPath("challenger/delete_challenger");
      }

      @Override
      public String method() {
        return "POST";
      }

      @Override
      public boolean wantsLogin() {
        return true;
      }

      @Override
      public void onSuccess(Object returnObj) {
        if (callback != null) {
          try {
            // Casts only to the base Response type, since nothing beyond the message is read.
            Response response = (Response) returnObj;
            callback.onSuccess(response.getMessage());
          } catch (Exception e) {
            e.printStackTrace();
            onFailure(GameCommunityMain.getRString(ResourcesUtil.getString("gc_unexpected_response_format")));
          }
        }
      }

      @Override
      public void onFailure(String errMsg) {
        if (callback != null)
          callback.onFailure(errMsg);
        else
          super.onFailure(errMsg);
      }
    };
    request.launch();
  }

  /**
   * Each callback type below extends BaseCallback, which supplies the onFailure(String) that every
   * request here calls on error; subclasses only add the matching onSuccess.
   */
  public static abstract class CancelChallengeCallback extends BaseCallback {
    public CancelChallengeCallback() {
    }

    public abstract void onSuccess(String returnMsg);
  }

  /**
   * Receives only the server message after a challenge is ended.
   */
  public static abstract class EndChallengeCallback extends BaseCallback {
    public EndChallengeCallback() {
    }

    public abstract void onSuccess(String returnMsg);
  }

  public static abstract class ListCallback extends BaseCallback {
    public ListCallback() {
    }

    /**
     * The list is raw, so callers must cast its elements; the two ints are the reply's total page
     * count and current page.
     */
    public abstract void onSuccess(List challenges, int totalPage, int curPage);
  }

  /**
   * Shared by both sponsor requests; gives the server message and the Challenge built from the
   * reply.
   */
  public static abstract class NewChallengeCallback extends BaseCallback {
    public NewChallengeCallback() {
    }

    public abstract void onSuccess(String returnMsg, Challenge chanllenge);
  }

  public static abstract class SubmitScoreCallback extends BaseCallback {
    public SubmitScoreCallback() {
    }

    public abstract void onSuccess(String returnMsg);
  }

  /**
   * Used by submitScore; on success gives the message and the Challenge from the upload reply.
   */
  public static abstract class SubmitScoreChallengeCallback extends BaseCallback {
    public SubmitScoreChallengeCallback() {
    }

    public abstract void onSuccess(String returnMsg, Challenge challenge);
  }

  /**
   * Used by getUserChallenge, whose success passes only the Challenge, with no message.
   */
  public static abstract class UserChallengeCallback extends BaseCallback {
    public UserChallengeCallback() {
    }

    public abstract void onSuccess(Challenge challenge);
  }

}
