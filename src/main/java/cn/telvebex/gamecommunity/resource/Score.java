/*
 * Models one leaderboard score and the network and database work around it. getResourceClass
 * registers accessors that map the keys score, rank, name, profilePictureUrl, uid and completeDate
 * to fields, so code working through ResourceClass can create a blank Score with factory and read
 * or write it by key. getScores sends a GET for one page of high scores and passes the parsed
 * LeaderboardResponse to a GetScoresCallback. saveScores stamps each score in such a page with the
 * leaderboard's identifying values and inserts it through DBHelper. The two submit overloads POST
 * one score; on failure they may queue it as pending data for the logged-in user before reporting
 * the error.
 */
package cn.telvebex.gamecommunity.resource;

import android.content.Context;
import android.text.TextUtils;

import cn.telvebex.gamecommunity.api.GameCommunityMain;
import cn.telvebex.gamecommunity.attribute.IntegerAttribute;
import cn.telvebex.gamecommunity.attribute.LongAttribute;
import cn.telvebex.gamecommunity.attribute.StringAttribute;
import cn.telvebex.gamecommunity.callback.BaseCallback;
import cn.telvebex.gamecommunity.db.DBHelper;
import cn.telvebex.gamecommunity.request.NetRequest;
import cn.telvebex.gamecommunity.request.RequestArgs;
import cn.telvebex.gamecommunity.response.LeaderboardResponse;
import cn.telvebex.gamecommunity.response.Response;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.ScoreType;

import java.util.List;

/**
 * 排行榜成绩
 */
public class Score extends Resource {

    /**
     * 为 true 代表这是一个“我的最佳成绩”
     */
    public boolean isMyScore = false;

    /**
     * The package-private fields from here to mCompleteDate, except mUserImgBlob, are the ones
     * reached through the attribute accessors built in getResourceClass.
     */
    String mUserName;
    String mUserId;
    int mOrderNo;
    long mScore;
    String mUserImgUrl;
    /**
     * Not registered as an attribute, so it is only filled through setProfileBlob.
     */
    private byte[] mUserImgBlob;
    String mCompleteDate;
    /**
     * These leaderboard fields are not registered as attributes; saveScores copies them from the
     * ScoreType before inserting, and otherwise they stay null or zero.
     */
    private String mGameId;
    private String mLeaderboardId;
    private int mLeaderboardType;
    private int mDataSpan;

    /**
     * 默认构造方法
     */
    public Score() {
    }

    /**
     * 构造方法，用于提交成绩
     *
     * @param leaderboardId 排行榜ID
     * @param score         分数
     */
    public Score(String leaderboardId, long score) {
        // Only the leaderboard and the value are set; the user fields stay null and the rank stays
        // 0.
        this.mLeaderboardId = leaderboardId;
        this.mScore = score;
    }

    /**
     * Builds a new ResourceClass on every call, tagged with the key "highScore".
     */
    public static ResourceClass getResourceClass() {
        // factory returns an empty Score whose fields are then set one by one through the
        // attribute map.
        ResourceClass rc = new ResourceClass(Score.class, "highScore") {
            public Resource factory() {
                return new Score();
            }
        };
        // Each accessor casts the Resource it receives to Score, so passing any other Resource
        // subtype throws ClassCastException.
        rc.getAttributes().put("score", new LongAttribute() {
            public long get(Resource self) {
                return ((Score) self).mScore;
            }

            public void set(Resource self, long value) {
                ((Score) self).mScore = value;
            }
        });
        // The key "rank" is stored in mOrderNo, the same field that getRank and setRank use.
        rc.getAttributes().put("rank", new IntegerAttribute() {
            public int get(Resource self) {
                return ((Score) self).mOrderNo;
            }

            public void set(Resource self, int value) {
                ((Score) self).mOrderNo = value;
            }
        });
        rc.getAttributes().put("name", new StringAttribute() {
            public String get(Resource self) {
                return ((Score) self).mUserName;
            }

            public void set(Resource self, String value) {
                ((Score) self).mUserName = value;
            }
        });
        rc.getAttributes().put("profilePictureUrl", new StringAttribute() {
            public String get(Resource self) {
                return ((Score) self).mUserImgUrl;
            }

            public void set(Resource self, String value) {
                ((Score) self).mUserImgUrl = value;
            }
        });
        rc.getAttributes().put("uid", new StringAttribute() {
            public String get(Resource self) {
                return ((Score) self).mUserId;
            }

            public void set(Resource self, String value) {
                ((Score) self).mUserId = value;
            }
        });
        rc.getAttributes().put("completeDate", new StringAttribute() {
            public String get(Resource self) {
                return ((Score) self).mCompleteDate;
            }

            public void set(Resource self, String value) {
                ((Score) self).mCompleteDate = value;
            }
        });
        return rc;
    }

    /**
     * 获取指定排行榜的最佳分数
     *
     * @param leaderboard 待获取分数的排行
     * @param callback    回调方法，用于监听获取排行榜数据的状态
     */
    public static void getScores(ScoreType leaderboard, int page, int pageSize, final GetScoresCallback callback) {
        // leaderboard must be non-null, because its fields are read directly while the query is
        // built.
        RequestArgs args = new RequestArgs();
        // product_id is left out when gameId is null or empty, while the other four keys are
        // always sent.
        if (!TextUtils.isEmpty(leaderboard.gameId))
            args.put("product_id", leaderboard.gameId);
        args.put("leaderboard_id", leaderboard.leaderboardId);
        args.put("leaderboard_type", String.valueOf(leaderboard.leaderboardType));
        args.put("data_span", String.valueOf(leaderboard.dataSpan));
        // Paging values go out as decimal strings; for example page 2 with pageSize 20 sends
        // pageNo=2 and pageSize=20.
        args.put("pageNo", String.valueOf(page));
        args.put("pageSize", String.valueOf(pageSize));
        new NetRequest(args) {
            public String method() {
                return "GET";
            }

            public String path() {
                return getRelatedPath("leaderboards/high_scores");
            }

            // Marks the request as needing a logged-in user, so the leaderboard is fetched for
            // that user's session.
            public boolean wantsLogin() {
                return true;
            }

            // With no callback the result is dropped. A result that is not a LeaderboardResponse,
            // or a getter that throws, is caught and sent through this request's own onFailure
            // with a localized format message.
            public void onSuccess(Object result) {
                if (callback != null) {
                    try {
                        LeaderboardResponse response = (LeaderboardResponse) result;
                        callback.onSuccess(response.getCurrentUserHighScore(), response.getHighScores(), response.getPageCount(), response.getCurrentPage());
                    } catch (Exception e) {
                        e.printStackTrace();
                        onFailure(GameCommunityMain.getRString(ResourcesUtil.getString("gc_unexpected_response_format")));
                    }
                }
            }

            // Without a callback the error goes to NetRequest's default onFailure handling.
            public void onFailure(String errMsg) {
                if (callback != null)
                    callback.onFailure(errMsg);
                else
                    super.onFailure(errMsg);
            }
        }.launch();
    }

    /**
     * The raw list must hold only Score objects, otherwise the cast throws. The list status for
     * the filter key is saved first, so an empty list still records page and pageSize.
     */
    public static void saveScores(Context context, List scores, ScoreType leaderboard, int page, int pageSize) {
        // The filter key is derived from the ScoreType, so each combination it covers gets its own
        // stored list status.
        String key = ScoreType.getFilterType(leaderboard);
        DBHelper.getHelper(context).saveListStatus(key, page, pageSize);
        for (int i = 0; i < scores.size(); i++) {
            Score score = (Score) scores.get(i);
            score.setGameId(leaderboard.gameId);
            score.setLeaderboardType(leaderboard.leaderboardType);
            score.setLeaderboardId(leaderboard.leaderboardId);
            score.setDataSpan(leaderboard.dataSpan);
            // The row id returned by insertScore is written back onto the same Score object the
            // caller passed in.
            long id = DBHelper.getHelper(context).insertScore(score);
            score.setId(id);
        }
    }

    /**
     * 提交分数到游戏排行榜。在提交分数之前，需要确保用户到了登录状态
     *
     * @param leaderboardId 提交分数的排行榜
     * @param score         提交的分数
     * @param callback      回调方法，用于处理提交分数的状态
     */
    public static void submit(final String leaderboardId, final long score, final SubmitScoreCallback callback) {
        RequestArgs args = new RequestArgs();
        // A null or empty leaderboardId is sent to the server as "0".
        if (TextUtils.isEmpty(leaderboardId)) {
            args.put("leaderboard_id", "0");
        } else {
            args.put("leaderboard_id", leaderboardId);
        }
        // The long score is sent as its decimal text; for example 1500 becomes "1500".
        args.put("score", String.valueOf(score));
        new NetRequest(args) {
            public String method() {
                return "POST";
            }

            public String path() {
                return getRelatedPath("leaderboards/");
            }

            public boolean wantsLogin() {
                return true;
            }

            // Only a LeaderboardResponse supplies the score list and the best score. Any other
            // Response reaches the callback with both set to null, so implementers must handle
            // nulls.
            public void onSuccess(Object result) {
                if (callback != null) {
                    try {
                        Response response = (Response) result;
                        if (response instanceof LeaderboardResponse) {
                            LeaderboardResponse resp = (LeaderboardResponse) response;
                            callback.onSuccess(resp.getMessage(), resp.getHighScores(), resp.getCurrentUserHighScore());
                        } else {
                            callback.onSuccess(response.getMessage(), null, null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A parse error goes to the callback directly, so the pending-data branch
                        // below does not queue a score the server already answered.
                        callback.onFailure(GameCommunityMain.getRString(ResourcesUtil.getString("gc_unexpected_response_format")));
                    }
                }
            }

            public void onFailure(String errMsg) {
            	// A score is queued only when pending saving is enabled and a user is logged in.
            	// The stored leaderboardId is the raw argument, not the "0" substitute sent to the
            	// server.
            	if (GameCommunityMain.getInstance().isNeedSavePendingData()) {
	            	if (GameCommunityMain.getInstance().getCurrentUser() != null) {
	            		PendingData data = new PendingData();
	                    data.setGameId(GameCommunityMain.getInstance().getAppID());
	                    data.setUserId(GameCommunityMain.getInstance().getCurrentUser().getUserId());
	                    data.setLeaderboardId(leaderboardId);
	                    data.setValue(String.valueOf(score));
	                    // The pending row is written before the callback is told about the
	                    // failure, so it already exists when onFailure runs.
	                    DBHelper.getHelper(GameCommunityMain.getInstance().getContext()).savePendingScoreData(data);
	            	}
            	}
            	// The callback is notified whether or not the score was queued.
            	if (callback != null)
                    callback.onFailure(errMsg);
                else
                    super.onFailure(errMsg);
            }
        }.launch();
    }
    
    /**
     * 提交分数到游戏排行榜。在提交分数之前，需要确保用户到了登录状态
     *
     * @param leaderboardId 提交分数的排行榜
     * @param score         提交的分数
     * @param callback      回调方法，用于处理提交分数的状态
     */
    public static void submit(final String leaderboardId, final long score, final SubmitToCallback callback) {
        // Sends the same request as the SubmitScoreCallback overload but reports only the server
        // message.
        RequestArgs args = new RequestArgs();
        if (TextUtils.isEmpty(leaderboardId)) {
            args.put("leaderboard_id", "0");
        } else {
            args.put("leaderboard_id", leaderboardId);
        }
        args.put("score", String.valueOf(score));
        new NetRequest(args) {
            public String method() {
                return "POST";
            }

            public String path() {
                return getRelatedPath("leaderboards/");
            }

            public boolean wantsLogin() {
                return true;
            }

            public void onSuccess(Object result) {
                if (callback != null) {
                    try {
                        Response response = (Response) result;
                        // Any Response subtype is accepted here, since only getMessage is read.
                        callback.onSuccess(response.getMessage());
                    } catch (Exception e) {
                        e.printStackTrace();
                        // As in the other overload, this skips the pending-score branch in
                        // onFailure.
                        callback.onFailure(GameCommunityMain.getRString(ResourcesUtil.getString("gc_unexpected_response_format")));
                    }
                }
            }

            public void onFailure(String errMsg) {
            	// Uses the same pending-data rules as the other overload: the setting must be on
            	// and a current user must exist.
            	if (GameCommunityMain.getInstance().isNeedSavePendingData()) {
	            	if (GameCommunityMain.getInstance().getCurrentUser() != null) {
	            		PendingData data = new PendingData();
	                    data.setGameId(GameCommunityMain.getInstance().getAppID());
	                    data.setUserId(GameCommunityMain.getInstance().getCurrentUser().getUserId());
	                    data.setLeaderboardId(leaderboardId);
	                    data.setValue(String.valueOf(score));
	                    DBHelper.getHelper(GameCommunityMain.getInstance().getContext()).savePendingScoreData(data);
	            	}
            	}
            	// The callback is notified whether or not the score was queued.
            	if (callback != null)
                    callback.onFailure(errMsg);
                else
                    super.onFailure(errMsg);
            }
        }.launch();
    }

    // 用户昵称
    public String getName() {
        // This field is the same one backed by the "name" attribute.
        return mUserName;
    }

    public void setName(String name) {
        this.mUserName = name;
    }

    // 用户ID
    public String getUserId() {
        // This field is the same one backed by the "uid" attribute.
        return mUserId;
    }

    public void setUserId(String userId) {
        this.mUserId = userId;
    }

    // 用户排名
    public int getRank() {
        // Returns the rank as set by the server through the "rank" attribute or by setRank; it
        // stays 0 when neither was applied.
        return mOrderNo;
    }

    public void setRank(int rank) {
        this.mOrderNo = rank;
    }

    // 分数
    public long getScore() {
        // Holds either the value given to the submit constructor or the one parsed through the
        // "score" attribute.
        return mScore;
    }

    public void setScore(long score) {
        this.mScore = score;
    }

    // 用户头像
    public String getProfilePictureUrl() {
        // This field is the same one backed by the "profilePictureUrl" attribute.
        return mUserImgUrl;
    }

    public void setProfilePictureUrl(String profile) {
        this.mUserImgUrl = profile;
    }

    /**
     * The returned array is the stored reference itself, so changes to it change this Score.
     */
    public byte[] getProfileBlob() {
        return mUserImgBlob;
    }

    public void setProfileBlob(byte[] profile) {
        this.mUserImgBlob = profile;
    }

    // 得分完成时间
    public String getCompleteDate() {
        // The completion date is kept as the raw string received, with no parsing.
        return mCompleteDate;
    }

    public void setCompleteDate(String date) {
        this.mCompleteDate = date;
    }

    /**
     * 获取某一个排行榜的玩家成绩方法的回调类。抽象类,只有实现 onSuccess 方法
     */
    public static abstract class GetScoresCallback extends BaseCallback {
        /**
         * 当数据加载完成时
         *
         * @param myBestScore 当前用户的最佳成绩
         * @param scores      {@link Score}的列表
         * @param pageCount   总页数
         * @param currentPage 当前页码
         */
        public abstract void onSuccess(Score myBestScore, List scores, int pageCount, int currentPage);
    }

    /**
     * 提交成绩方法的回调类，可以监听提交成绩的各种状态。有 onSuccess 和 onFailure 方法，只需要实现 onSuccess 方法
     */
    public static abstract class SubmitScoreCallback extends BaseCallback {
        /**
         * 当提交分数成功时被调用
         *
         * @param successMessage 返回的成功消息
         * @param myBestScore    当前用户最佳分数
         * @param scores         {@link Score}的列表
         */
        public abstract void onSuccess(String successMessage, List scores, Score myBestScore);
    }
    
    /**
     * 提交成绩方法的回调类，可以监听提交成绩的各种状态。有 onSuccess 和 onFailure 方法，只需要实现 onSuccess 方法
     */
    public static abstract class SubmitToCallback extends BaseCallback {
        /**
         * 当提交分数成功时被调用
         *
         * @param successMessage 返回的成功消息
         */
        public abstract void onSuccess(String successMessage);
    }

    /**
     * Filled by saveScores from ScoreType.gameId; for scores that never went through saveScores it
     * is null.
     */
    public String getGameId() {
        return mGameId;
    }

    public void setGameId(String gameId) {
        this.mGameId = gameId;
    }

    /**
     * Set by the two-argument constructor or by saveScores; it is null for instances built by the
     * factory.
     */
    public String getLeaderboardId() {
        return mLeaderboardId;
    }

    public void setLeaderboardId(String leaderboardId) {
        this.mLeaderboardId = leaderboardId;
    }

    /**
     * Set only by saveScores from the ScoreType, and 0 until then.
     */
    public int getLeaderboardType() {
        return mLeaderboardType;
    }

    public void setLeaderboardType(int leaderboardType) {
        this.mLeaderboardType = leaderboardType;
    }

    /**
     * Copied from ScoreType.dataSpan in saveScores, matching the data_span value that getScores
     * sent for the same page.
     */
    public int getDataSpan() {
        return mDataSpan;
    }

    public void setDataSpan(int dataSpan) {
        this.mDataSpan = dataSpan;
    }
}
