/*
 * Models one achievement or medal and holds the server calls and icon caching built around it.
 * Instance fields are filled in three ways: through the setters, through the attribute table that
 * getResourceClass builds, or through load, which fetches one achievement by ID and passes the
 * result to shallowCopy. Each static query builds a RequestArgs and an anonymous GET NetRequest
 * that supplies its path and its handlers, then launches it. On success the response is cast to
 * the expected response type and handed to the typed callback. On failure the description goes to
 * the callback, or to the base NetRequest handler when there is no callback. Icon loading tries
 * the object's byte blob first, then the local database, then a download whose rounded bitmap is
 * encoded and written back to the database.
 */
package cn.telvebex.gamecommunity.resource;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import cn.telvebex.gamecommunity.adapter.BaseListAdapter;
import cn.telvebex.gamecommunity.api.GameCommunityMain;
import cn.telvebex.gamecommunity.attribute.BooleanAttribute;
import cn.telvebex.gamecommunity.attribute.IntegerAttribute;
import cn.telvebex.gamecommunity.attribute.StringAttribute;
import cn.telvebex.gamecommunity.callback.BaseCallback;
import cn.telvebex.gamecommunity.callback.IHttpRsp;
import cn.telvebex.gamecommunity.db.DBHelper;
import cn.telvebex.gamecommunity.request.NetRequest;
import cn.telvebex.gamecommunity.request.RequestArgs;
import cn.telvebex.gamecommunity.response.AchievementLeaderboardResponse;
import cn.telvebex.gamecommunity.response.AchievementListResponse;
import cn.telvebex.gamecommunity.response.AchievementPlayerResponse;
import cn.telvebex.gamecommunity.response.MedalPlayerResponse;
import cn.telvebex.gamecommunity.response.Response;
import cn.telvebex.gamecommunity.utility.Const;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.Util;

import java.util.List;

public class Achievement extends Resource {

    /**
     * Identifier used in request paths and database lookups; load refuses to run while it is null.
     */
    String mAchievementId;
    String mTitle;
    String mDescription;
    /**
     * Set by the attribute table under the key "feint", not under a name matching the field.
     */
    int mGamerScore;
    /**
     * Count of players holding the achievement, filled through the attribute key "userNum".
     */
    int mPlayerNum;
    String mIconUrl;
    /**
     * Encoded bytes of the rounded icon. The attribute table never sets it; it is only set through
     * setIconBlob, and the icon helpers call that after a download so later calls can skip the
     * network.
     */
    private byte[] mIconBlob;
    int mFriendNum;
    /**
     * Not registered in the attribute table, so only setType changes it.
     */
    private int mType;
    boolean isSecret;

    boolean isUnlocked;

    /**
     * Kept as the raw string that was set; it is never parsed into a date type here.
     */
    String unlockDate;
    
    /**
     * 从SNS服务器异步获得成就的构造函数。使用此函数创建后需要调用load方法异步获得值<br/>
     * <br/>
     * Constructor for retrieving an Achievement object asynchronously from SNS server. After
     * creating an object using this constructor, call load method to get data from SNS server asynchronously
     * @param achievementId 成就的ID<br/>
     * Achievement ID
     */
    public Achievement(String achievementId) {
        // Only the ID is set; every other field keeps its default (null, 0 or false) until load
        // succeeds.
        mAchievementId = achievementId;
    }

    /**
     * 使用{@link #load(LoadCallback)}加载用户成就的构造函数<br/>
     * <br/>
     * Constructor of user achievement for using {@link #load(LoadCallback)}
     * 
     * @param achId
     *            成就的ID<br/>
     *            Achievement ID
     * @param achIcon
     *            成就的图标URL<br/>
     *            Achievement icon URL
     */
    public Achievement(String achId, String achIcon) {
        // Holding the icon URL lets getAchievementIcon and getAchievemetnIcon download the icon
        // before load has run.
        mAchievementId = achId;
        mIconUrl = achIcon;
    }

    /**
     * Used by the factory in getResourceClass, which creates an empty object whose fields the
     * attribute setters then fill.
     */
    public Achievement() {
    }

    /**
     * @return
     *         成就ID<br/>
     *         Achievement ID
     */
    public String getAchievementId() {
        return mAchievementId;
    }

    /**
     * @return
     *         成就标题<br/>
     *         Title of achievement
     */
    public String getTitle() {
        return mTitle;
    }

    /**
     * @return
     *         成就详细描述<br/>
     *         Detail description of achievement
     */
    public String getDescription() {
        return mDescription;
    }

    /**
     * @return
     *         成就评分<br/>
     *         Score of the achievement
     */
    public int getGamerScore() {
        return mGamerScore;
    }
    
    /**
     * @return
     * 拥有此成就的玩家数
     */
    public int getPlayerNum(){
    	return mPlayerNum;
    }
    
    /**
     * @return
     * 好友中拥有此成就的数量
     */
    public int getFriendNum(){
    	return mFriendNum;
    }

    /**
     * @return
     *         图标URL<br/>
     *         Icon URL of achievement
     */
    public String getIconUrl() {
        return mIconUrl;
    }
    
    /**
     * @return
     *         图标的数据<br/>
     *         Icon data
     */
    public byte[] getIconBlob() {
        return mIconBlob;
    }

    /**
     * 成就是否是隐藏成就<br/>
     * 
     * @return
     *         成就是否是隐藏成就<br/>
     *         Whether the achievement is a secret one.
     */
    public boolean isSecret() {
        return isSecret;
    }

    /**
     * 成就是否已经解锁<br/>
     * 
     * @return
     *         成就是否已经解锁<br/>
     *         Whether the achievement has been unlocked
     */
    public boolean isUnlocked() {
        return isUnlocked;
    }

    /**
     * 获得解锁日期<br/>
     * 
     * @return
     *         解锁日期<br/>
     *         Unlock date
     */
    public String getUnlockDate() {
        return unlockDate;
    }

    /**
     * 从服务器异步加载成就数据<br/>
     * <br/>
     * Loads the achievement data from the server asynchronously
     * 
     * @param callback
     *            回调方法<br/>
     *            Callback
     */
    public void load(final LoadCallback callback) {
        // A null ID ends the call before any network traffic, and the localized failure text goes
        // only to a non-null callback.
        if (mAchievementId == null) {
            if (callback != null) {
                callback.onFailure(GameCommunityMain.getRString(ResourcesUtil.getString("gc_achievement_load_null")));
            }
            return;
        }

        // The path is built once and captured for path(); for example, app ID "42" and achievement
        // ID "a1" give "/xp/games/42/achievements/a1".
        final String path = "/xp/games/" + GameCommunityMain.getInstance().getAppID() + "/achievements/" + mAchievementId;

        NetRequest request = new NetRequest() {

            @Override
            public String method() {
                return "GET";
            }

            @Override
            public String path() {
                return path;
            }

            @Override
            public void onSuccess(Object response) {
                // The cast assumes this request yields an Achievement; its fields are then taken
                // over through shallowCopy before the callback is told of success.
                shallowCopy((Achievement) response);
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailure(String description) {
                // This pattern recurs in every request below: the caller's callback gets the
                // failure when one exists, otherwise the base NetRequest handling runs.
                if (callback != null) {
                    callback.onFailure(description);
                } else {
                    super.onFailure(description);
                }
            }

        };
        request.launch();
    }

    /**
     * 获得类AchievementList列表 游戏的Achievements
     * 
     * @param friendId
     *            好友的用户id，如果为''或空，则是取当前用户美游圈上的Achievements
     * @param callback
     *            回调函数
     */
    public static void getUserAchievements(final String friendId, ListCallback callback) {
    	// Delegates with a null product ID.
    	getUserAchievements(null,friendId, callback);
    }
    
    /**
     * 获得类AchievementList列表 游戏的Achievements
     * 
     * @param productId
     *            付费点
     * @param friendId
     *            好友的用户id，如果为''或空，则是取当前用户美游圈上的Achievements
     * @param callback
     *            回调函数
     */
	public static void getUserAchievements(final String productId,
			final String friendId, final ListCallback callback) {
		RequestArgs requestArgs = new RequestArgs();
		// Both arguments are sent only for a non-empty friend ID, so with an empty friend ID no
		// query arguments go out and any productId is dropped; with a friend ID, a null productId
		// is still put under "product_id".
		if (!TextUtils.isEmpty(friendId)) {
			requestArgs.put("friendId", friendId);
			requestArgs.put("product_id", productId);
		}
		NetRequest request = new NetRequest(requestArgs) {

			@Override
			public String method() {
				return "GET";
			}

			@Override
			public String path() {
				return getRelatedPath("achievements");
			}

			@Override
			public void onSuccess(Object response) {
				if (callback != null) {
					try {
						// The try block catches two cases: a response that is not an
						// AchievementListResponse, and any exception thrown inside the caller's
						// onSuccess. Both are sent to onFailure, so a callback whose onSuccess
						// throws will also receive onFailure.
						callback.onSuccess(((AchievementListResponse) response)
								.getAchievementList());
					} catch (Exception e) {
						e.printStackTrace();
						// Calls this request's own onFailure, which forwards to the callback; this
						// branch is only reached when callback is non-null.
						onFailure(GameCommunityMain
								.getRString(ResourcesUtil
										.getString("gc_unexpected_response_format")));
					}
				}
			}

			@Override
			public void onFailure(String description) {
				if (callback != null) {
					callback.onFailure(description);
				} else {
					super.onFailure(description);
				}
			}

			@Override
			public boolean wantsLogin() {
				// Marks the request as needing a logged-in user, like every other listing and
				// unlock request in this class.
				return true;
			}

		};
		request.launch();
	}
    
    
    /**
     * 取游戏的Medals列表 美游圈的非游戏成就<br/>
     * 
     * @param uid
     *            当前用户id,为空，取登录用户的成就
     * @param callback
     *            回调函数
     */
    public static void getUserMedals(final String uid, final ListCallback callback) {
    	RequestArgs requestArgs = new RequestArgs();
    	// An empty or null uid leaves the "uid" argument out, so the default user is used on the
    	// server side.
    	if(!TextUtils.isEmpty(uid)){
    		requestArgs.put("uid", uid);
		}
        NetRequest request = new NetRequest(requestArgs) {

            @Override
            public String method() {
                return "GET";
            }

            @Override
            public String path() {
                return getRelatedPath("achievement/user_sysAchievement");
            }

            @Override
            public void onSuccess(Object response) {
                if (callback != null) {
                    try {
                        // Medals come back in the same AchievementListResponse shape as game
                        // achievements, so the same cast and list getter apply.
                        List<Achievement> achievementList = ((AchievementListResponse) response).getAchievementList();
                        callback.onSuccess(achievementList);
                    } catch (Exception e) {
                        e.printStackTrace();
                        onFailure(GameCommunityMain.getRString(ResourcesUtil.getString("gc_unexpected_response_format")));
                    }
                }
            }

            @Override
            public void onFailure(String description) {
                if (callback != null) {
                    callback.onFailure(description);
                } else {
                    super.onFailure(description);
                }
            }

            @Override
            public boolean wantsLogin() {
                return true;
            }

        };
        request.launch();
    }

    /**
     * 解锁用户特定成就<br/>
     * Unlock acievement for specified user
     * 
     * @param achId
     *            成就ID<br/>
     *            Achievement ID
     * @param callback
     *            回调方法<br/>
     *            Callback
     */
    public static void unlock(final String achId, final UnlockCallback callback) {
        RequestArgs requestArgs = new RequestArgs();
        // The ID is sent twice, both as the "achievementId" argument and inside the request path.
        requestArgs.put("achievementId", achId);
        NetRequest request = new NetRequest(requestArgs) {

            @Override
            public String method() {
                return "GET";
            }

            @Override
            public String path() {
                return getRelatedPath("achievements/" + achId + "/unlock");
            }

            @Override
            public void onSuccess(Object response) {
                if (callback != null) {
                    try {
                        // Forwards the message text from the generic Response to the caller.
                        callback.onSuccess(((Response) response).getMessage());
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Unlike onSuccess in the other requests, this goes straight to
                        // callback.onFailure and not to this request's onFailure, so a malformed
                        // success response never records pending data.
                        callback.onFailure(GameCommunityMain.getRString(ResourcesUtil.getString("gc_unexpected_response_format")));
                    }
                }
            }

            @Override
            public void onFailure(String description) {
                // A pending unlock is stored only when the client is set to save pending data and
                // a user is logged in, so a failure while logged out is not queued.
                if (GameCommunityMain.getInstance().isNeedSavePendingData()
                        && GameCommunityMain.getInstance().getCurrentUser() != null) {
                    PendingData data = new PendingData();
                    data.setGameId(GameCommunityMain.getInstance().getAppID());
                    data.setUserId(GameCommunityMain.getInstance().getCurrentUser().getUserId());
                    data.setAchievementId(achId);
                    // Both the achievement ID and the value are set to achId.
                    data.setValue(achId);
                    // Saving happens before the callback, so the record is in the database by the
                    // time the caller hears of the failure.
                    DBHelper.getHelper(GameCommunityMain.getInstance().getContext()).savePendingAchievementData(data);
                }
                if (callback != null) {
                    callback.onFailure(description);
                } else {
                    super.onFailure(description);
                }
            }

            @Override
            public boolean wantsLogin() {
                return true;
            }

        };
        request.launch();
    }

    /**
     * Builds a new descriptor on every call. Its factory creates an empty Achievement and its
     * attribute map links wire names to fields, which lets the response parsing fill an object
     * without reflection.
     */
    public static ResourceClass getResourceClass() {
        ResourceClass resClass = new ResourceClass(Achievement.class, "achievement") {

            @Override
            public Resource factory() {
                return new Achievement();
            }
        };
        resClass.getAttributes().put("achievementId", new StringAttribute() {

            @Override
            public String get(Resource resource) {
                return ((Achievement) resource).mAchievementId;
            }

            @Override
            public void set(Resource resource, String value) {
                ((Achievement) resource).mAchievementId = value;
            }
        });
        resClass.getAttributes().put("title", new StringAttribute() {

            @Override
            public String get(Resource resource) {
                return ((Achievement) resource).mTitle;
            }

            @Override
            public void set(Resource resource, String value) {
                ((Achievement) resource).mTitle = value;
            }
        });
        resClass.getAttributes().put("description", new StringAttribute() {

            @Override
            public String get(Resource resource) {
                return ((Achievement) resource).mDescription;
            }

            @Override
            public void set(Resource resource, String value) {
                ((Achievement) resource).mDescription = value;
            }
        });
        // The wire name "feint" carries the gamer score.
        resClass.getAttributes().put("feint", new IntegerAttribute() {

            @Override
            public int get(Resource resource) {
                return ((Achievement) resource).mGamerScore;
            }

            @Override
            public void set(Resource resource, int value) {
                ((Achievement) resource).mGamerScore = value;
            }
        });
        resClass.getAttributes().put("friendNum", new IntegerAttribute() {

            @Override
            public int get(Resource resource) {
                return ((Achievement) resource).mFriendNum;
            }

            @Override
            public void set(Resource resource, int value) {
                ((Achievement) resource).mFriendNum = value;
            }
        });
        // The wire name "userNum" carries the player count (mPlayerNum).
        resClass.getAttributes().put("userNum", new IntegerAttribute() {
            
            @Override
            public int get(Resource resource) {
                return ((Achievement) resource).mPlayerNum;
            }
            
            @Override
            public void set(Resource resource, int value) {
                ((Achievement) resource).mPlayerNum = value;
            }
        });
        // The icon URL is mapped, but the icon bytes and mType have no attribute and so are never
        // filled from a response.
        resClass.getAttributes().put("iconUrl", new StringAttribute() {

            @Override
            public String get(Resource resource) {
                return ((Achievement) resource).mIconUrl;
            }

            @Override
            public void set(Resource resource, String value) {
                ((Achievement) resource).mIconUrl = value;
            }
        });
        resClass.getAttributes().put("isSecret", new BooleanAttribute() {

            @Override
            public boolean get(Resource resource) {
                return ((Achievement) resource).isSecret;
            }

            @Override
            public void set(Resource resource, boolean value) {
                ((Achievement) resource).isSecret = value;
            }
        });
        resClass.getAttributes().put("isUnlocked", new BooleanAttribute() {

            @Override
            public boolean get(Resource resource) {
                return ((Achievement) resource).isUnlocked;
            }

            @Override
            public void set(Resource resource, boolean value) {
                ((Achievement) resource).isUnlocked = value;
            }
        });
        resClass.getAttributes().put("unlockDate", new StringAttribute() {

            @Override
            public String get(Resource resource) {
                return ((Achievement) resource).unlockDate;
            }

            @Override
            public void set(Resource resource, String value) {
                ((Achievement) resource).unlockDate = value;
            }
        });
        return resClass;
    }

    /** 
     * 加载成就图标
     * @param context
     * @param achievement
     *            成就实例//异步方式生成
     * @param iv
     *            ImageView
     */
    public static void getAchievementIcon(final Context context, final Achievement achievement,
            final ImageView iv) {
        // A null achievement returns without touching the view; the ImageView itself is not
        // null-checked and must be non-null.
        if (achievement == null) {
            return;
        }
        // 从当前achievement对象里面获取byte图标数据
        if (achievement.getIconBlob() != null) {
            // Fastest path: the bytes are already in memory, so no database or network access
            // happens.
            iv.setImageBitmap(Util.getBitmapFromBytes(achievement.getIconBlob()));
            // 当前对象没有图标数据时，先从本地sqlite获取图标，再没有则需去服务器获取
        } else {
            // Falls back to the locally stored copy, matched by achievement ID, when the object in
            // hand has no bytes.
            Achievement tempAchievement = DBHelper.getHelper(context).getAchievementById(
                    achievement.getAchievementId());
            if (tempAchievement != null && tempAchievement.getIconBlob() != null) {
                iv.setImageBitmap(Util.getBitmapFromBytes(tempAchievement.getIconBlob()));
            } else {
                // The placeholder is set as the background before the download starts, and it
                // stays if the download fails, because onFailure does nothing.
                iv.setBackgroundResource(Const.IMG_MEDAL);
                Util.getBitmap(achievement.getIconUrl(), new IHttpRsp() {

                    @Override
                    public void onSuccess(Object obj) {
                        // Rounds the downloaded bitmap's corners before it is encoded, so the
                        // stored bytes and the displayed image are the rounded version.
                        Bitmap bitmap = Util.getRoundedCornerBitmap(context, (Bitmap) obj);
                        // Storing the bytes on the passed object means the next call for this same
                        // object takes the first branch.
                        achievement.setIconBlob(Util.getBytesFromBitmapRes(bitmap));
                        // 保存achievement对象的图标参数到本地sqlite
                        DBHelper.getHelper(context).updateAchievement(achievement);
                        iv.setImageBitmap(bitmap);
                    }

                    @Override
                    public void onFailure(String message) {
                    }

                });
            }

        }

    }

    /**
     * 取拥有指定成就的玩家列表 <br/>
     * 
     * @param achievementId
     *            成就ID
     * @param pageNo
     *            当前页的索引
     * @param pageSize
     *            每页记录数
     * @param callback
     *            回调函数
     */
    public static void getAchievementPlayers(final String achievementId, final int pageNo,
            final int pageSize, final GetPlayersCallback callback) {
        RequestArgs requestArgs = new RequestArgs();
        // Page numbers go out as decimal strings; for example, pageNo 2 and pageSize 20 become "2"
        // and "20". Neither value is range-checked.
        requestArgs.put("achievement_id", achievementId);
        requestArgs.put("pageNo", String.valueOf(pageNo));
        requestArgs.put("pageSize", String.valueOf(pageSize));
        NetRequest request = new NetRequest(requestArgs) {

            @Override
            public String method() {
                return "GET";
            }

            @Override
            public String path() {
                return getRelatedPath("achievement/complete_achievement_user");
            }

            @Override
            public void onSuccess(Object response) {
                if (callback != null) {
                    try {
                        // The cast to AchievementPlayerResponse ties this path to that response
                        // type; if the server returns another type, the catch reports a format
                        // error.
                        AchievementPlayerResponse arResponse = ((AchievementPlayerResponse) response);
                        List<User> userList = arResponse.getUserList();
                        callback.onSuccess(userList, arResponse.getPageCount(),
                                arResponse.getCurrentPage());
                    } catch (Exception e) {
                        e.printStackTrace();
                        onFailure(GameCommunityMain.getRString(ResourcesUtil.getString("gc_unexpected_response_format")));
                    }
                }
            }

            @Override
            public void onFailure(String description) {
                if (callback != null) {
                    callback.onFailure(description);
                } else {
                    super.onFailure(description);
                }
            }

            @Override
            public boolean wantsLogin() {
                return true;
            }

        };
        request.launch();
    }

    /**
     * 取拥有指定非游戏成就的玩家列表 <br/>
     * 
     * @param achievementId
     *            美游圈非游戏成就ID
     * @param pageNo
     *            当前页的索引
     * @param pageSize
     *            每页记录数
     * @param callback
     *            回调函数
     */
    public static void getMedalPlayers(final String achievementId, final int pageNo,
            final int pageSize, final GetPlayersCallback callback) {
        RequestArgs requestArgs = new RequestArgs();
        // Same arguments and flow as getAchievementPlayers, but with the medal holder path and
        // MedalPlayerResponse.
        requestArgs.put("achievement_id", achievementId);
        requestArgs.put("pageNo", String.valueOf(pageNo));
        requestArgs.put("pageSize", String.valueOf(pageSize));
        NetRequest request = new NetRequest(requestArgs) {

            @Override
            public String method() {
                return "GET";
            }

            @Override
            public String path() {
                return getRelatedPath("achievement/complete_sysAchievement_user");
            }

            @Override
            public void onSuccess(Object response) {
                if (callback != null) {
                    try {
                        MedalPlayerResponse arResponse = ((MedalPlayerResponse) response);
                        List<User> userList = arResponse.getUserList();
                        callback.onSuccess(userList, arResponse.getPageCount(),
                                arResponse.getCurrentPage());
                    } catch (Exception e) {
                        e.printStackTrace();
                        onFailure(GameCommunityMain.getRString(ResourcesUtil.getString("gc_unexpected_response_format")));
                    }
                }
            }

            @Override
            public void onFailure(String description) {
                if (callback != null) {
                    callback.onFailure(description);
                } else {
                    super.onFailure(description);
                }
            }

            @Override
            public boolean wantsLogin() {
                return true;
            }

        };
        request.launch();
    }

    /**
     * 美游圈上的用户资深等级分布
     * 取美游圈上的用户资深等级分布 <br/>
     * 
     * @param pageNo
     *            当前页的索引
     * @param pageSize
     *            每页记录数
     * @param callback
     *            回调函数
     */
    public static void getPlayersLeaderboard(final String productId, final boolean isFriend,
            final int pageNo, final int pageSize, final GetPlayersCallback callback) {
        RequestArgs requestArgs = new RequestArgs();
        // The product ID is sent only when it is non-empty, so a null or empty value asks for the
        // unfiltered leaderboard.
        if (!TextUtils.isEmpty(productId)) {
            requestArgs.put("product_id", productId);
        }
        // When isFriend is true the flag is "1"; otherwise the key is put with a null value.
        requestArgs.put("friend_flag", isFriend ? "1" : null);
        requestArgs.put("pageNo", String.valueOf(pageNo));
        requestArgs.put("pageSize", String.valueOf(pageSize));
        NetRequest request = new NetRequest(requestArgs) {

            @Override
            public String method() {
                return "GET";
            }

            @Override
            public String path() {
                return getRelatedPath("achievement/achievement_leaderboard");
            }

            @Override
            public void onSuccess(Object response) {
                if (callback != null) {
                    try {
                        // The page count and current page are read from the response, not from the
                        // request arguments, so the caller sees what the server actually returned.
                        AchievementLeaderboardResponse arResponse = ((AchievementLeaderboardResponse) response);
                        List<User> userList = arResponse.getUserList();
                        callback.onSuccess(userList, arResponse.getPageCount(),
                                arResponse.getCurrentPage());
                    } catch (Exception e) {
                        e.printStackTrace();
                        onFailure(GameCommunityMain.getRString(ResourcesUtil.getString("gc_unexpected_response_format")));
                    }
                }
            }

            @Override
            public void onFailure(String description) {
                if (callback != null) {
                    callback.onFailure(description);
                } else {
                    super.onFailure(description);
                }
            }

            @Override
            public boolean wantsLogin() {
                return true;
            }

        };
        request.launch();
    }
    
    /** 
     * 获取成就图标
     * @param context
     * @param adapter
     * @param isNewAchievement 是否是一个从服务器上新获取到的成就对象，主要用于后面更新还是插入到sqlite
     */
    public static void getAchievemetnIcon(final Context context,final BaseListAdapter adapter,final Achievement achievement,final boolean isNewAchievement){
        // Unlike getAchievementIcon, there is no null check and no cache lookup first; this always
        // downloads from the icon URL.
        Util.getBitmap(achievement.getIconUrl(), new IHttpRsp() {

            @Override
            public void onSuccess(Object obj) {
                Bitmap bitmap =Util.getRoundedCornerBitmap(context, (Bitmap) obj);
                // The encoded bytes are saved on the object before the database write, so the
                // stored row carries the icon data.
                achievement.setIconBlob(Util.getBytesFromBitmapRes(bitmap));
                // The caller's isNewAchievement flag picks between inserting a new row and
                // updating an existing one.
                if(isNewAchievement){
                    // 保存achievement对象的图标参数到本地sqlite
                    DBHelper.getHelper(context).insertAchievement(achievement);
                }else{
                    // 更新achievement对象的图标参数到本地sqlite
                    DBHelper.getHelper(context).updateAchievement(achievement); 
                }
                
                // The bitmap is recycled once its bytes are stored, so the display must rebuild
                // the image from the achievement's blob and not from this bitmap.
                if(bitmap!=null&&!bitmap.isRecycled()){
                    bitmap.recycle();
                }
                //刷新对应achievement对象项位置的图标
                adapter.refreshIcons(achievement);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String message) {
            }
        });
    }

    /**
     * The get players callback
     * 
     */
    public static abstract class GetPlayersCallback extends BaseCallback {

        /**
         * The callback for success
         * 
         * @param userList
         *            拥有本成就的用户列表
         * @param pageCount
         *            总页数
         * @param currentPage
         *            当前页
         */
        public abstract void onSuccess(List<User> userList, int pageCount, int currentPage);

    }

    /**
     * The list callback
     * 
     */
    public static abstract class ListCallback extends BaseCallback {

        /**
         * The callback for success
         * 
         * @param achList
         *            用户成就列表
         */
        public abstract void onSuccess(List<Achievement> achList);

    }

    /**
     * The load callback
     * 
     */
    public static abstract class LoadCallback extends BaseCallback {

        /**
         * The callback for success
         */
        public abstract void onSuccess();

    }

    /**
     * The unlock callback
     * 
     */
    public static abstract class UnlockCallback extends BaseCallback {

        /**
         * The callback for success 
         * 
         * @param msg
         *            成功提示信息
         */
        public abstract void onSuccess(String msg);

    }

	/**
	 * mType is set only through setType, since no attribute maps it.
	 */
	public int getType() {
		return mType;
	}

    public void setAchievementId(String achievementId) {
        mAchievementId = achievementId;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public void setGamerScore(int gamerScore) {
        mGamerScore = gamerScore;
    }

    public void setIconUrl(String iconUrl) {
        mIconUrl = iconUrl;
    }

	/**
	 * Keeps the given array reference as is; later changes to that array show through getIconBlob.
	 */
	public void setIconBlob(byte[] iconBlob) {
		this.mIconBlob = iconBlob;
	}

    /**
     * Marks the achievement unlocked. Neither this setter nor unlock updates the date;
     * setUnlockDate must be called separately.
     */
    public void setUnlocked(boolean isUnlocked) {
        this.isUnlocked = isUnlocked;
    }

    public void setUnlockDate(String unlockDate) {
        this.unlockDate = unlockDate;
    }

    public void setType(int type) {
        mType = type;
    }

    public void setSecret(boolean isSecret) {
        this.isSecret = isSecret;
    }

    /**
     * The same field is also written by the "userNum" attribute.
     */
    public void setPlayerNum(int playerNum) {
        this.mPlayerNum = playerNum;
    }

    public void setFriendNum(int friendNum) {
        this.mFriendNum = friendNum;
    }

	/**
	 * Player count, friend count, type and icon bytes are left out of the text.
	 */
	@Override
	public String toString() {
		return "Achievement [achievementId=" + mAchievementId + ", title="
				+ mTitle + ", description=" + mDescription
				+ ", gamerScore=" + mGamerScore + ", iconUrl="
				+ mIconUrl + ", isSecret=" + isSecret + ", isUnlocked="
				+ isUnlocked + ", unlockDate=" + unlockDate + "]";
	}

}
