/*
 * Holds one game's catalogue, billing, provider, sharing and per-user score fields, and offers
 * static helpers that fetch, cache and share games. getResourceClass builds a descriptor that maps
 * external attribute names onto these fields through accessor objects, and its factory produces an
 * empty Game. The two getGameIcon methods download an icon by its image URL, round its corners,
 * store the bytes in mIconBlob and write the game through DBHelper, so a later call can draw from
 * the stored bytes instead of downloading. Each request method builds an anonymous NetRequest with
 * a path, an HTTP method and a login flag, casts the response to the expected type, and hands the
 * result or an error message to the caller's callback.
 */
package cn.telvebex.gamecommunity.resource;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import cn.telvebex.gamecommunity.adapter.BaseListAdapter;
import cn.telvebex.gamecommunity.api.GameCommunityMain;
import cn.telvebex.gamecommunity.attribute.IntegerAttribute;
import cn.telvebex.gamecommunity.attribute.StringAttribute;
import cn.telvebex.gamecommunity.callback.BaseCallback;
import cn.telvebex.gamecommunity.callback.IHttpRsp;
import cn.telvebex.gamecommunity.callback.SimpleCallback;
import cn.telvebex.gamecommunity.db.DBHelper;
import cn.telvebex.gamecommunity.request.NetRequest;
import cn.telvebex.gamecommunity.request.RequestArgs;
import cn.telvebex.gamecommunity.response.ContentNestedResponse;
import cn.telvebex.gamecommunity.response.GameOfFriendSharedResponse;
import cn.telvebex.gamecommunity.response.GameResponse;
import cn.telvebex.gamecommunity.response.GameStoreResponse;
import cn.telvebex.gamecommunity.response.Response;
import cn.telvebex.gamecommunity.utility.Const;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.Util;

import java.util.List;

public class Game extends Resource {

	/**
	 * Not registered in the attribute map below, so it changes only through setCacheType.
	 */
	private int mCacheType;
	/**
	 * Rounded icon image as bytes, filled by the getGameIcon downloads and saved with the game
	 * through DBHelper. When present, the view variant of getGameIcon decodes it instead of
	 * downloading again.
	 */
	private byte[] mIconBlob;
	String mGameId;
	String mGameName;
	String mCPName;
	String mCPServiceId;
	String mGameTypeName;
	String mDescription;
	String mBillingType;
	String mBillingVal;
	String mImgUrl;
	String mBroadImgUrl;
	String mWapDetailUrl;
	String mShareDate;
	String mShareReason;
	String mLastOnlineDate;
	int mFeints;
	int mAchievementNum;
	int mHighestScore;
	int mRank;
	int mShareNum;
	int mUserNum;

	public Game() {
	}

	/**
	 * Sets only the id and the icon URL, which is enough for getGameIcon to download an icon;
	 * every other field keeps its default of null or 0.
	 */
	public Game(String gameId, String gameImgUrl) {
		mGameId = gameId;
		mImgUrl = gameImgUrl;
	}

	public void setCacheType(int type) {
		mCacheType = type;
	}

	public int getCacheType() {
		return mCacheType;
	}

	public void setGameIconBlob(byte[] blob) {
		mIconBlob = blob;
	}

	public byte[] getGameIconBlob() {
		return mIconBlob;
	}
	
	public void setGameId(String gameId) {
		mGameId = gameId;
	}

	public String getGameId() {
		return mGameId;
	}

	public void setGameName(String gameName) {
		mGameName = gameName;
	}

	public String getGameName() {
		return mGameName;
	}

	public void setBillingValue(String billingVal) {
		mBillingVal = billingVal;
	}

	public String getBillingValue() {
		return mBillingVal;
	}

	public void setBillingType(String billingType) {
		mBillingType = billingType;
	}

	public String getBillingType() {
		return mBillingType;
	}

	public void setCPServiceId(String serviceId) {
		mCPServiceId = serviceId;
	}

	public String getCPServiceId() {
		return mCPServiceId;
	}

	public void setCPName(String cpName) {
		mCPName = cpName;
	}

	public String getCPName() {
		return mCPName;
	}

	public void setGameType(String gameType) {
		mGameTypeName = gameType;
	}

	public String getGameType() {
		return mGameTypeName;
	}

	public void setGameDesc(String desc) {
		mDescription = desc;
	}

	public String getGameDesc() {
		return mDescription;
	}

	public void setGameImgUrl(String imgUrl) {
		mImgUrl = imgUrl;
	}

	public String getGameImgUrl() {
		return mImgUrl;
	}

	public void setGameBroadImgUrl(String broadImgUrl) {
		mBroadImgUrl = broadImgUrl;
	}

	public String getGameBroadImgUrl() {
		return mBroadImgUrl;
	}

	public void setGameDetailsUrl(String wapDetailUrl) {
		mWapDetailUrl = wapDetailUrl;
	}

	public String getGameDetailsUrl() {
		return mWapDetailUrl;
	}

	public void setUserNum(int userNum) {
		mUserNum = userNum;
	}

	public int getUserNum() {
		return mUserNum;
	}

	public void setShareDate(String shareDate) {
		mShareDate = shareDate;
	}

	public String getShareDate() {
		return mShareDate;
	}

	public void setShareReason(String shareReason) {
		mShareReason = shareReason;
	}

	public String getShareReason() {
		return mShareReason;
	}

	public void setLastOnlineDate(String onlineDate) {
		mLastOnlineDate = onlineDate;
	}

	public String getLastOnlineDate() {
		return mLastOnlineDate;
	}

	public void setShareNum(int shareNum) {
		mShareNum = shareNum;
	}

	public int getShareNum() {
		return mShareNum;
	}

	public void setAchievementNum(int achvNum) {
		mAchievementNum = achvNum;
	}

	public int getAchievementNum() {
		return mAchievementNum;
	}

	public void setHighestScore(int highestScore) {
		mHighestScore = highestScore;
	}

	public int getHighestScore() {
		return mHighestScore;
	}

	public void setRank(int rank) {
		mRank = rank;
	}

	public int getRank() {
		return mRank;
	}

	public void setFeints(int feints) {
		mFeints = feints;
	}

	public int getFeints() {
		return mFeints;
	}

	/**
	 * Builds the descriptor that creates and fills Game objects by attribute name. Every accessor
	 * casts its Resource argument to Game, so only Game instances may be passed to them.
	 */
	public static ResourceClass getResourceClass(String sessionId) {
		ResourceClass resourceClass = new ResourceClass(Game.class, sessionId) {
			@Override
			public Resource factory() {
				return new Game();
			}
		};
		// The external names differ from the field names, and two pairs share a field:
		// "productName" and "gameName" both write mGameName, and "serviceId" and "operatorCode"
		// both write mCPServiceId. If both keys of a pair are set, the value set last is the one
		// that stays.
		resourceClass.getAttributes().put("productId", new StringAttribute() {
			@Override
			public String get(Resource r) {
				return ((Game) r).mGameId;
			}

			@Override
			public void set(Resource r, String t) {
				((Game) r).mGameId = t;
			}
		});
		resourceClass.getAttributes().put("productName", new StringAttribute() {
			@Override
			public String get(Resource r) {
				return ((Game) r).mGameName;
			}

			@Override
			public void set(Resource r, String t) {
				((Game) r).mGameName = t;
			}
		});
		resourceClass.getAttributes().put("gameName", new StringAttribute() {
			@Override
			public String get(Resource r) {
				return ((Game) r).mGameName;
			}

			@Override
			public void set(Resource r, String t) {
				((Game) r).mGameName = t;
			}
		});
		resourceClass.getAttributes().put("fee", new StringAttribute() {
			@Override
			public String get(Resource r) {
				return ((Game) r).mBillingVal;
			}

			@Override
			public void set(Resource r, String t) {
				((Game) r).mBillingVal = t;
			}
		});
		resourceClass.getAttributes().put("billFlag", new StringAttribute() {
			@Override
			public String get(Resource r) {
				return ((Game) r).mBillingType;
			}

			@Override
			public void set(Resource r, String t) {
				((Game) r).mBillingType = t;
			}
		});
		resourceClass.getAttributes().put("typeName", new StringAttribute() {
			@Override
			public String get(Resource r) {
				return ((Game) r).mGameTypeName;
			}

			@Override
			public void set(Resource r, String t) {
				((Game) r).mGameTypeName = t;
			}
		});
		resourceClass.getAttributes().put("serviceId", new StringAttribute() {
			@Override
			public String get(Resource r) {
				return ((Game) r).mCPServiceId;
			}

			@Override
			public void set(Resource r, String t) {
				((Game) r).mCPServiceId = t;
			}
		});
		resourceClass.getAttributes().put("operatorCode", new StringAttribute() {
			@Override
			public String get(Resource r) {
				return ((Game) r).mCPServiceId;
			}

			@Override
			public void set(Resource r, String t) {
				((Game) r).mCPServiceId = t;
			}
		});
		resourceClass.getAttributes().put("spName", new StringAttribute() {
			@Override
			public String get(Resource r) {
				return ((Game) r).mCPName;
			}

			@Override
			public void set(Resource r, String t) {
				((Game) r).mCPName = t;
			}
		});
		resourceClass.getAttributes().put("gameDesc", new StringAttribute() {
			@Override
			public String get(Resource r) {
				return ((Game) r).mDescription;
			}

			@Override
			public void set(Resource r, String t) {
				((Game) r).mDescription = t;
			}
		});
		resourceClass.getAttributes().put("gameImgUrl", new StringAttribute() {
			@Override
			public String get(Resource r) {
				return ((Game) r).mImgUrl;
			}

			@Override
			public void set(Resource r, String t) {
				((Game) r).mImgUrl = t;
			}
		});
		resourceClass.getAttributes().put("gameBroadImgUrl", new StringAttribute() {
			@Override
			public String get(Resource r) {
				return ((Game) r).mBroadImgUrl;
			}

			@Override
			public void set(Resource r, String t) {
				((Game) r).mBroadImgUrl = t;
			}
		});
		resourceClass.getAttributes().put("gameDetailsUrl", new StringAttribute() {
			@Override
			public String get(Resource r) {
				return ((Game) r).mWapDetailUrl;
			}

			@Override
			public void set(Resource r, String t) {
				((Game) r).mWapDetailUrl = t;
			}
		});
		// The integer attributes map onto renamed fields: "userFeint" to mFeints, "gameLevel" to
		// mRank and "sharingNum" to mShareNum.
		resourceClass.getAttributes().put("userFeint", new IntegerAttribute() {
			@Override
			public int get(Resource r) {
				return ((Game) r).mFeints;
			}

			@Override
			public void set(Resource r, int t) {
				((Game) r).mFeints = t;
			}
		});
		resourceClass.getAttributes().put("achievementNum", new IntegerAttribute() {
			@Override
			public int get(Resource r) {
				return ((Game) r).mAchievementNum;
			}

			@Override
			public void set(Resource r, int t) {
				((Game) r).mAchievementNum = t;
			}
		});
		resourceClass.getAttributes().put("highestScore", new IntegerAttribute() {
			@Override
			public int get(Resource r) {
				return ((Game) r).mHighestScore;
			}

			@Override
			public void set(Resource r, int t) {
				((Game) r).mHighestScore = t;
			}
		});
		resourceClass.getAttributes().put("gameLevel", new IntegerAttribute() {
			@Override
			public int get(Resource r) {
				return ((Game) r).mRank;
			}

			@Override
			public void set(Resource r, int t) {
				((Game) r).mRank = t;
			}
		});
		resourceClass.getAttributes().put("sharingNum", new IntegerAttribute() {
			@Override
			public int get(Resource r) {
				return ((Game) r).mShareNum;
			}

			@Override
			public void set(Resource r, int t) {
				((Game) r).mShareNum = t;
			}
		});
		resourceClass.getAttributes().put("userNum", new IntegerAttribute() {
			@Override
			public int get(Resource r) {
				return ((Game) r).mUserNum;
			}

			@Override
			public void set(Resource r, int t) {
				((Game) r).mUserNum = t;
			}
		});
		// The date and reason strings are stored exactly as received; nothing here parses or
		// formats them.
		resourceClass.getAttributes().put("onLineDate", new StringAttribute() {
			@Override
			public String get(Resource r) {
				return ((Game) r).mLastOnlineDate;
			}

			@Override
			public void set(Resource r, String t) {
				((Game) r).mLastOnlineDate = t;
			}
		});
		resourceClass.getAttributes().put("sharingDate", new StringAttribute() {
			@Override
			public String get(Resource r) {
				return ((Game) r).mShareDate;
			}

			@Override
			public void set(Resource r, String t) {
				((Game) r).mShareDate = t;
			}
		});
		resourceClass.getAttributes().put("sharingCause", new StringAttribute() {
			@Override
			public String get(Resource r) {
				return ((Game) r).mShareReason;
			}

			@Override
			public void set(Resource r, String t) {
				((Game) r).mShareReason = t;
			}
		});
		return resourceClass;
	}

	/**
	 * 获取游戏图标
	 * <p>将参数game中含有的游戏图标转成bitmap（如果有），或者从网上取游戏图标，设置给参数view</p>
	 * 
	 * @param context 上下文
	 * @param game
	 * @param view 图标要設置給的view控件
	 */
    public static void getGameIcon(final Context context, final Game game, final ImageView view) {
    	// A null game leaves the view untouched.
    	if(game != null) {
        	if(game.getGameIconBlob() != null) {
        		// The cached bytes are used directly, so no request is made once a game already
        		// carries an icon.
        		view.setImageBitmap(Util.getBitmapFromBytes(game.getGameIconBlob()));
        	} else {
        		// The placeholder is set as the background and remains if the download fails,
        		// because onFailure does nothing.
        		view.setBackgroundResource(Const.IMG_GAME);
        		Util.getBitmap(game.getGameImgUrl(), new IHttpRsp() {
        			@Override
					public void onSuccess(Object obj) {
                    	Bitmap bitmap = (Bitmap)obj;
                    	// 緩存
                    	Bitmap newBitmap = Util.getRoundedCornerBitmap(context, bitmap);
        				// The bytes are stored on the game before updateGame, so the database row
        				// is written with the new icon.
        				game.setGameIconBlob(Util.getBytesFromBitmapRes(newBitmap));
						DBHelper.getHelper(context).updateGame(game);
						view.setImageBitmap(newBitmap);
					}
					
					@Override
					public void onFailure(String msg) {}
		        });
        	}
    	}
	}

    /**
     * 获取游戏图标
     * <p>从网上取游戏图标，存入数据库，然后刷新参数adapter</p>
     * 
     * @param context 上下文
     * @param adapter
     * @param game
     * @param isNewGame 参数game对应的游戏是否为新的，主要用于数据库更新操作，是则做插入操作，否则做更新操作
     */
	public static void getGameIcon(final Context context, final BaseListAdapter adapter, final Game game, final boolean isNewGame) {
		// The game must not be null, because its image URL is read without a check.
		Util.getBitmap(game.getGameImgUrl(), new IHttpRsp() {
			@Override
			public void onSuccess(Object obj) {
                Bitmap bitmap = (Bitmap)obj;
                // 緩存
                Bitmap newBitmap2 = Util.getRoundedCornerBitmap(context, bitmap);
                game.setGameIconBlob(Util.getBytesFromBitmapRes(newBitmap2));
                // The caller decides the write: true inserts a new row, and false updates the
                // existing one.
                if(isNewGame) {
                	DBHelper.getHelper(context).insertGame(game);
                } else {
                	DBHelper.getHelper(context).updateGame(game);
                }
                // 釋放
                if (newBitmap2 != null && !newBitmap2.isRecycled()) {
                    newBitmap2.recycle();
                }
                // The adapter gets the game, which now carries the icon bytes, and is then told to
                // redraw its list. On a failed download neither step runs.
                adapter.refreshIcons(game);
                adapter.notifyDataSetChanged();
			}
			
			@Override
			public void onFailure(String msg) {}
        });
	}

	/**
	 * 获取游戏的回调
	 */
	public static abstract class LoadCallback extends BaseCallback {

		/**
		 * 获取游戏成功后触发的回调函数
		 * 
		 * @param game 成功后从网络取得的游戏信息
		 */
		public abstract void onSuccess(Game game);
	}
	
	/**
	 * 从网络获取游戏信息
	 * 
	 * @param productId
	 * @param callback 原型为LoadCallback类，用于处理获取成功和失败的情况
	 */
	public static void getGameInfo(String productId, final LoadCallback callback) {
		RequestArgs args = new RequestArgs();
		// product_id is sent only when it is non-empty; an empty or null id sends the request with
		// no product argument.
		if (!TextUtils.isEmpty(productId)) {
			args.put("product_id", productId);
		}
		new NetRequest(args) {

			@Override
			public String path() {
				return getRelatedPath("show_game_info");
			}

			@Override
			public String method() {
				return "GET";
			}

			@Override
			public boolean wantsLogin() {
				return true;
			}

			@Override
			public void onSuccess(Object response) {
				// With a null callback a successful result is dropped. The cast assumes the
				// response parsed as a GameResponse.
				if (callback != null) {
				    GameResponse gsr = (GameResponse) response;
		            Game _game = gsr.getGame();
					callback.onSuccess(_game);
				}
			}

			@Override
			public void onFailure(String errorMsg) {
				// With no callback, failure handling falls back to NetRequest's own onFailure.
				if (callback != null) {
					callback.onFailure(errorMsg);
				} else {
					super.onFailure(errorMsg);
				}
			}
		}.launch();
	}
	
	/**
	 * Callback for the calls that return several games: getNestedGames, getGameList and
	 * getGamesOfFriendShared.
	 */
	public static abstract class GameListCallback extends BaseCallback {
	    public abstract void onSuccess(List<Game> gameList);
	}

	/**
	 * 從網絡獲取嵌套游戲列表
	 * 
	 * @param needLogIn 是否需要登录
	 * @param callback
	 */
	public static void getNestedGames(final boolean needLogIn, final GameListCallback callback) {
	    // Takes no arguments, and whether login is required is chosen by the caller through
	    // needLogIn.
	    new NetRequest() {

			@Override
			public String path() {
				return getRelatedPath("contents_nesting_list");
			}

            @Override
            public String method() {
                return "POST";
            }

			@Override
			public boolean wantsLogin() {
				return needLogIn;
			}

			@Override
			public void onSuccess(Object response) {
				if (callback != null) {
					// A response of another type fails the cast, and the catch turns that into a
					// failure message. An exception thrown by callback.onSuccess itself is caught
					// here as well and reported the same way.
					try {
						ContentNestedResponse bsr = (ContentNestedResponse) response;
						List<Game> bsrGameList = bsr.getGameList();
						callback.onSuccess(bsrGameList);
					} catch (Exception e) {
						e.printStackTrace();
						// Reached only while callback is non-null, so this onFailure always goes
						// to callback.onFailure.
						onFailure(GameCommunityMain
								.getRString(ResourcesUtil.getString("gc_unexpected_response_format")));
					}
				}
			}

			@Override
			public void onFailure(String errorMsg) {
				if (callback != null) {
					callback.onFailure(errorMsg);
				} else {
					super.onFailure(errorMsg);
				}
			}
		}.launch();
	}

	/**
	 * 取游戏列表
	 * <p>按gameType取对应分类的游戏列表，未知分类取推荐游戏列表</p>
	 * 
	 * @param gameType 游戏列表分类标志
	 * @param callback 回调函数
	 */
	public static void getGameList(final int gameType, final GameListCallback callback) {
		new NetRequest() {

			@Override
			public String path() {
				String gameListPath = null;
				// The list type picks the server path. For example, gameType 5 requests
				// "gameStore/new_express_game_list", and any value outside 2 to 6 (such as 0, 1 or
				// 7) falls to the recommended list.
				switch (gameType) {
				case 2:
					gameListPath = getRelatedPath("gameStore/friend_game_List");
					break;
				case 3:
					gameListPath = getRelatedPath("gameStore/love_game_list");
					break;
				case 4:
					gameListPath = getRelatedPath("gameStore/brand_excellent_game_list");
					break;
				case 5:
					gameListPath = getRelatedPath("gameStore/new_express_game_list");
					break;
				case 6:
					gameListPath = getRelatedPath("gameStore/guess_love_game_list");
					break;
				default:
					gameListPath = getRelatedPath("gameStore/recommended_game_list");
					break;
				}
				return gameListPath;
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
			public void onSuccess(Object response) {
				if (callback != null) {
					try {
						// Every list type is cast to GameStoreResponse, so each of these paths
						// must produce that response type.
						GameStoreResponse bsr = (GameStoreResponse) response;
						List<Game> bsrGameList = bsr.getGameList();
						callback.onSuccess(bsrGameList);
					} catch (Exception e) {
						e.printStackTrace();
						onFailure(GameCommunityMain
								.getRString(ResourcesUtil.getString("gc_unexpected_response_format")));
					}
				}
			}

			@Override
			public void onFailure(String errorMsg) {
				if (callback != null) {
					callback.onFailure(errorMsg);
				} else {
					super.onFailure(errorMsg);
				}
			}
		}.launch();
	}

	/**
	 * 從網絡獲取朋友们分享的游戏列表
	 * 
	 * @param uid
	 * @param callback
	 */
	public static void getGamesOfFriendShared(String uid, final GameListCallback callback) {
		RequestArgs args = new RequestArgs();
		// uid is sent only when it is non-empty.
		if (!TextUtils.isEmpty(uid)) {
			args.put("uid", uid);
		}
		new NetRequest(args) {

			@Override
			public String path() {
				return getRelatedPath("friend_game_sharing");
			}

			@Override
			public String method() {
				return "GET";
			}

			@Override
			public boolean wantsLogin() {
				return true;
			}

			@Override
			public void onSuccess(Object response) {
				if (callback != null) {
					try {
						// Same success and failure handling as getNestedGames, but with the
						// friend-sharing response type.
						GameOfFriendSharedResponse bsr = (GameOfFriendSharedResponse) response;
						List<Game> bsrGameList = bsr.getGameList();
						callback.onSuccess(bsrGameList);
					} catch (Exception e) {
						e.printStackTrace();
						onFailure(GameCommunityMain
								.getRString(ResourcesUtil.getString("gc_unexpected_response_format")));
					}
				}
			}

			@Override
			public void onFailure(String errorMsg) {
				if (callback != null) {
					callback.onFailure(errorMsg);
				} else {
					super.onFailure(errorMsg);
				}
			}
		}.launch();
	}

	/**
	 * 向別人推薦此游戏
	 * 
	 * @param productId
	 * @param uid
	 * @param cause
	 * @param callback 回调函数
	 */
	public static void share(String productId, String uid, String cause, final SimpleCallback callback) {
		RequestArgs args = new RequestArgs();
		if (!TextUtils.isEmpty(productId)) {
			args.put("product_id", productId);
		}
		// Unlike product_id, by_sharer_uid and cause are put into the arguments whatever their
		// value.
		args.put("by_sharer_uid", uid);
		args.put("cause", cause);
		new NetRequest(args) {

			@Override
			public String path() {
				return getRelatedPath("sharing/send_game_sharing");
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
			public void onSuccess(Object response) {
				if (callback != null) {
					try {
						// A successful share carries no game data; only the response message is
						// passed on to the callback.
						Response rsp = (Response) response;
						callback.onSuccess(rsp.getMessage());
					} catch (Exception e) {
						e.printStackTrace();
						onFailure(GameCommunityMain
								.getRString(ResourcesUtil.getString("gc_unexpected_response_format")));
					}
				}
			}

			@Override
			public void onFailure(String errorMsg) {
				if (callback != null) {
					callback.onFailure(errorMsg);
				} else {
					super.onFailure(errorMsg);
				}
			}
		}.launch();
	}

	/**
	 * 把此游戏分享到微博
	 * 
	 * @param productId
	 * @param cause
	 * @param name
	 * @param password
	 * @param callback 回调函数
	 */
	public static void shareSina(String productId, String cause, String name, String password, final SimpleCallback callback) {
		// Sends the product id (when non-empty), the share text and the account name and password
		// to the "sharing/weibo_sharing" path.
		RequestArgs args = new RequestArgs();
		if (!TextUtils.isEmpty(productId)) {
			args.put("product_id", productId);
		}
		// cause, name and password are put into the arguments without any check, so whatever the
		// caller passes is sent.
		args.put("cause", cause);
		args.put("name", name);
		args.put("password", password);
		new NetRequest(args) {

			@Override
			public String path() {
				return getRelatedPath("sharing/weibo_sharing");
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
			public void onSuccess(Object response) {
				// Success and failure handling matches share: the message is passed on, and a
				// response that is not a Response is reported as an unexpected format.
				if (callback != null) {
					try {
						Response rsp = (Response) response;
						callback.onSuccess(rsp.getMessage());
					} catch (Exception e) {
						e.printStackTrace();
						onFailure(GameCommunityMain
								.getRString(ResourcesUtil.getString("gc_unexpected_response_format")));
					}
				}
			}

			@Override
			public void onFailure(String errorMsg) {
				if (callback != null) {
					callback.onFailure(errorMsg);
				} else {
					super.onFailure(errorMsg);
				}
			}
		}.launch();
	}
	
}
