/*
 * Holds one movement record and fetches pages of movements for a user, for friends, or for a game.
 * Each fetcher packs its paging arguments into RequestArgs and sends a GET that requires login. It
 * then passes the list, page count and current page from a MovementListResponse to a
 * MovementListCallback. A bad response or an exception in the callback becomes a localized failure
 * on that same callback. getResourceClass exposes the text, integer and date fields as named
 * attributes. The two byte arrays and the fetching flag sit outside that map and change only
 * through their setters.
 */
package cn.telvebex.gamecommunity.resource;

import android.text.TextUtils;

import cn.telvebex.gamecommunity.api.GameCommunityMain;
import cn.telvebex.gamecommunity.attribute.DateAttribute;
import cn.telvebex.gamecommunity.attribute.IntegerAttribute;
import cn.telvebex.gamecommunity.attribute.StringAttribute;
import cn.telvebex.gamecommunity.callback.BaseCallback;
import cn.telvebex.gamecommunity.request.NetRequest;
import cn.telvebex.gamecommunity.request.RequestArgs;
import cn.telvebex.gamecommunity.response.MovementListResponse;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;

import java.util.Date;
import java.util.List;

public class Movement extends Resource {

	String mMovementId, mUserId, mName, mProfileUrl, mMessage, mGameId,
			mTypeImgUrl;
	int mType;
	Date mCreateTime;
	/**
	 * Not in the attribute map, like mTypeImgBlog, so it stays null until setProfileBlob is
	 * called.
	 */
	private byte[] mProfileBlob;

	// true表示正在获取头像 false表示完成其他的情况
	private boolean isFetchingIcon = false;

	/**
	 * Nothing in this class reads or writes the flag besides this getter and setter, so callers
	 * that start an icon fetch must set it and clear it themselves.
	 */
	public boolean isFetchingIcon() {
		return isFetchingIcon;
	}

	public void setFetchingIcon(boolean isFetchingIcon) {
		this.isFetchingIcon = isFetchingIcon;
	}

	/**
	 * Type image bytes, read and written only through getTypeImgBlob and setTypeImgBlob.
	 */
	private byte[] mTypeImgBlog;

	/**
	 * Sends uid, pageNo and pageSize as string arguments; for example, pageNo 2 and pageSize 20 go
	 * out as "2" and "20". The uid is put into RequestArgs without any check.
	 */
	public static void getUserMovement(String uid, int pageNo, int pageSize,
			final MovementListCallback callback) {
		RequestArgs ra = new RequestArgs();
		ra.put("uid", uid);
		ra.put("pageNo", String.valueOf(pageNo));
		ra.put("pageSize", String.valueOf(pageSize));
		new NetRequest(ra) {

			@Override
			public String method() {
				return "GET";
			}

			@Override
			public String path() {
				return getRelatedPath("user_movement");
			}

			@Override
			public boolean wantsLogin() {
				return true;
			}

			@Override
			public void onSuccess(Object obj) {
				if (callback != null) {
					// The cast, the list read and the callback call share this try. So a wrong
					// response type, or an exception thrown by the caller's onSuccess, is turned
					// into a format-error failure.
					try {
						MovementListResponse mlres = (MovementListResponse) obj;
						List list = mlres.getMovementList();
						callback.onSuccess(list, mlres.getPageCount(),
								mlres.getCurrentPage());
					} catch (Exception e) {
						e.printStackTrace();
						// Goes through the override below, which forwards to callback.onFailure
						// because callback is non-null here.
						onFailure(GameCommunityMain
								.getRString(ResourcesUtil.getString("gc_unexpected_response_format"))); // 返回的数据格式不满足预期
					}
				}
			}

			// With no callback, errors fall back to NetRequest's own onFailure instead of being
			// dropped.
			@Override
			public void onFailure(String error) {
				if (callback != null) {
					callback.onFailure(error);
				} else {
					super.onFailure(error);
				}
			}

		}.launch();
	}

	/**
	 * Same flow as getUserMovement, but it sends no uid and uses a different path; only the two
	 * paging values are sent.
	 */
	public static void getFriendMovement(int pageNo, int pageSize,
			final MovementListCallback callback) {
		RequestArgs ra = new RequestArgs();
		ra.put("pageNo", String.valueOf(pageNo));
		ra.put("pageSize", String.valueOf(pageSize));
		new NetRequest(ra) {

			@Override
			public String method() {
				return "GET";
			}

			@Override
			public String path() {
				return getRelatedPath("friend_movement");
			}

			@Override
			public boolean wantsLogin() {
				return true;
			}

			@Override
			public void onSuccess(Object obj) {
				if (callback != null) {
					try {
						MovementListResponse mlres = (MovementListResponse) obj;
						List list = mlres.getMovementList();
						callback.onSuccess(list, mlres.getPageCount(),
								mlres.getCurrentPage());
					} catch (Exception e) {
						e.printStackTrace();
						onFailure(GameCommunityMain
								.getRString(ResourcesUtil.getString("gc_unexpected_response_format"))); // 返回的数据格式不满足预期
					}
				}
			}

			@Override
			public void onFailure(String error) {
				if (callback != null) {
					callback.onFailure(error);
				} else {
					super.onFailure(error);
				}
			}

		}.launch();
	}

	public static void getGamerMovement(String productId, int pageNo,
			int pageSize, final MovementListCallback callback) {
		RequestArgs ra = new RequestArgs();
		// TextUtils.isEmpty is true for null and for a zero-length string, so either case leaves
		// product_id out and only the paging values are sent.
		if (!TextUtils.isEmpty(productId)) {
			// The request key is product_id, while the attribute key for mGameId in
			// getResourceClass is productId.
			ra.put("product_id", productId);
		}
		ra.put("pageNo", String.valueOf(pageNo));
		ra.put("pageSize", String.valueOf(pageSize));
		new NetRequest(ra) {

			@Override
			public String method() {
				return "GET";
			}

			@Override
			public String path() {
				return getRelatedPath("game_movement");
			}

			@Override
			public boolean wantsLogin() {
				return true;
			}

			@Override
			public void onSuccess(Object obj) {
				if (callback != null) {
					try {
						MovementListResponse mlres = (MovementListResponse) obj;
						List list = mlres.getMovementList();
						callback.onSuccess(list, mlres.getPageCount(),
								mlres.getCurrentPage());
					} catch (Exception e) {
						e.printStackTrace();
						onFailure(GameCommunityMain
								.getRString(ResourcesUtil.getString("gc_unexpected_response_format"))); // 返回的数据格式不满足预期
					}
				}
			}

			@Override
			public void onFailure(String error) {
				if (callback != null) {
					callback.onFailure(error);
				} else {
					super.onFailure(error);
				}
			}

		}.launch();
	}

	/**
	 * onSuccess receives the page's list plus the page count and current page read from
	 * MovementListResponse; onFailure is inherited from BaseCallback.
	 */
	public static abstract class MovementListCallback extends BaseCallback {

		public abstract void onSuccess(List movementList, int totalPage,
				int currentPage);

	}

	/**
	 * Builds a new ResourceClass on each call. Every attribute casts its Resource to Movement, so
	 * another Resource type throws ClassCastException.
	 */
	public static ResourceClass getResourceClass() {
		ResourceClass rc = new ResourceClass(Movement.class, "movement") {
			@Override
			public Resource factory() {
				return new Movement();
			}
		};
		rc.getAttributes().put("movementId", new StringAttribute() {

			@Override
			public String get(Resource resource) {
				return ((Movement) resource).mMovementId;
			}

			@Override
			public void set(Resource resource, String val) {
				((Movement) resource).mMovementId = val;
			}

		});
		// Keys do not match field names here: "uid" maps to mUserId, and below,
		// "profilePictureUrl" maps to mProfileUrl and "productId" to mGameId.
		rc.getAttributes().put("uid", new StringAttribute() {

			@Override
			public String get(Resource resource) {
				return ((Movement) resource).mUserId;
			}

			@Override
			public void set(Resource resource, String val) {
				((Movement) resource).mUserId = val;
			}

		});
		rc.getAttributes().put("name", new StringAttribute() {

			@Override
			public String get(Resource resource) {
				return ((Movement) resource).mName;
			}

			@Override
			public void set(Resource resource, String val) {
				((Movement) resource).mName = val;
			}

		});
		rc.getAttributes().put("profilePictureUrl", new StringAttribute() {

			@Override
			public String get(Resource resource) {
				return ((Movement) resource).mProfileUrl;
			}

			@Override
			public void set(Resource resource, String val) {
				((Movement) resource).mProfileUrl = val;
			}

		});
		rc.getAttributes().put("message", new StringAttribute() {

			@Override
			public String get(Resource resource) {
				return ((Movement) resource).mMessage;
			}

			@Override
			public void set(Resource resource, String val) {
				((Movement) resource).mMessage = val;
			}

		});
		rc.getAttributes().put("productId", new StringAttribute() {

			@Override
			public String get(Resource resource) {
				return ((Movement) resource).mGameId;
			}

			@Override
			public void set(Resource resource, String val) {
				((Movement) resource).mGameId = val;
			}

		});
		// This key uses an underscore, unlike the camel-case keys around it; a lookup by
		// "createTime" would not find it.
		rc.getAttributes().put("create_time", new DateAttribute() {

			@Override
			public Date get(Resource resource) {
				return ((Movement) resource).mCreateTime;
			}

			@Override
			public void set(Resource resource, Date val) {
				((Movement) resource).mCreateTime = val;
			}

		});
		rc.getAttributes().put("type", new IntegerAttribute() {

			@Override
			public int get(Resource resource) {
				return ((Movement) resource).mType;
			}

			@Override
			public void set(Resource resource, int val) {
				((Movement) resource).mType = val;
			}

		});
		rc.getAttributes().put("typeImgUrl", new StringAttribute() {

			@Override
			public String get(Resource resource) {
				return ((Movement) resource).mTypeImgUrl;
			}

			@Override
			public void set(Resource resource, String val) {
				((Movement) resource).mTypeImgUrl = val;
			}

		});
		return rc;
	}

	public Date getCreateTime() {
		return mCreateTime;
	}

	public String getGameId() {
		return mGameId;
	}

	public String getMessage() {
		return mMessage;
	}

	public String getMovementId() {
		return mMovementId;
	}

	public String getName() {
		return mName;
	}

	public byte[] getProfileBlob() {
		return mProfileBlob;
	}

	public String getProfilePictureUrl() {
		return mProfileUrl;
	}

	public int getType() {
		return mType;
	}

	public byte[] getTypeImgBlob() {
		return mTypeImgBlog;
	}

	public String getTypeImgUrl() {
		return mTypeImgUrl;
	}

	public String getUserId() {
		return mUserId;
	}

	/**
	 * Stores the given Date reference as is, as the DateAttribute setter also does.
	 */
	public void setCreateTime(Date createTime) {
		mCreateTime = createTime;
	}

	public void setGameId(String gameId) {
		mGameId = gameId;
	}

	public void setMessage(String message) {
		mMessage = message;
	}

	public void setMovementId(String movementId) {
		mMovementId = movementId;
	}

	public void setName(String name) {
		mName = name;
	}

	public void setProfileBlob(byte[] profileBlob) {
		mProfileBlob = profileBlob;
	}

	public void setProfilePictureUrl(String profilePictureUrl) {
		mProfileUrl = profilePictureUrl;
	}

	public void setType(int type) {
		mType = type;
	}

	public void setTypeImgBlob(byte[] typeImgBlob) {
		mTypeImgBlog = typeImgBlob;
	}

	public void setTypeImgUrl(String typeImgUrl) {
		mTypeImgUrl = typeImgUrl;
	}

	public void setUserId(String userId) {
		mUserId = userId;
	}

}
