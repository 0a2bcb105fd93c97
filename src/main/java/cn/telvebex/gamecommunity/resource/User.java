/*
 * Models one community player as a Resource and offers static helpers for the friend, search,
 * profile and ranking calls tied to players. getResourceClass registers each wire key with an
 * attribute object that reads or writes one field, so the generic resource layer can build blank
 * Users with its factory and fill them from responses. Each network helper puts its parameters
 * into RequestArgs, subclasses NetRequest inline to fix login need, HTTP method and path, then
 * calls launch. On completion the result is cast to the expected response type and handed to one
 * of the nested callback types. The two avatar helpers move picture bytes between the object, the
 * local DBHelper store and a network download.
 */
package cn.telvebex.gamecommunity.resource;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import cn.telvebex.gamecommunity.adapter.BaseListAdapter;
import cn.telvebex.gamecommunity.api.GameCommunityMain;
import cn.telvebex.gamecommunity.attribute.BooleanAttribute;
import cn.telvebex.gamecommunity.attribute.DateAttribute;
import cn.telvebex.gamecommunity.attribute.IntegerAttribute;
import cn.telvebex.gamecommunity.attribute.StringAttribute;
import cn.telvebex.gamecommunity.callback.BaseCallback;
import cn.telvebex.gamecommunity.callback.IHttpRsp;
import cn.telvebex.gamecommunity.db.DBHelper;
import cn.telvebex.gamecommunity.request.NetRequest;
import cn.telvebex.gamecommunity.request.RequestArgs;
import cn.telvebex.gamecommunity.response.ApplyListResponse;
import cn.telvebex.gamecommunity.response.GameUserResponse;
import cn.telvebex.gamecommunity.response.MasterListResponse;
import cn.telvebex.gamecommunity.response.Response;
import cn.telvebex.gamecommunity.response.UserListResponse;
import cn.telvebex.gamecommunity.response.UserResponse;
import cn.telvebex.gamecommunity.utility.Const;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.Util;

import java.util.Date;
import java.util.List;

public class User extends Resource
{	
	public boolean isChecked;
	
//公用
	String mUserId;
	String mUserBrand;
	String mName;
	String mAccount;
	String mPassword;
	/**
	 * Rounded avatar bytes; getUserIcon sets them from a download and keeps them, while
	 * getUserProfiles sets them only long enough to write the row and then clears them.
	 */
	private byte[] mProfileBlob;
	String mProfilePictureUrl;
	/**
	 * Filled by copyData from a UserGame or by the gameFeint attribute key.
	 */
	public int totalGameFeint; //成就
	public int totalGameFeintNum;	 //成就数量
	int mMedalNum; //勋章数
	boolean mOnline;
	boolean mRememberPassword;
	Date mDateline;
	String mProvince;
	String mCity;
	public String completeDate;
	/**
	 * The signature arrives under the wire key playGame, not under a key of its own name.
	 */
	String mStateDescription;//个签
	public int highestScore; //最高分
	String mLevel; //等级
	int mCurrentExp; //当前经验
	int mLevelExp; //总经验值
	boolean mIsMyFriend; //是否是我的好友
	String mUserTitle;
	private boolean mIsJoinOpenGame;
	private boolean mIsApplyToMe;
	/**
	 * Stored as a string exactly as received under the wire key point; nothing here parses it as a
	 * number.
	 */
	String mMasterPoint; //大师分
	private String mTel;
	private String mSex;
	
	/**
	 * The ResourceClass factory uses this constructor, leaving every field at its default until
	 * attribute setters run.
	 */
	public User(){}
	public User(String userId)
	{
		mUserId = userId;
	}
	public User(String userId,String profilePictureUrl)
	{
		mUserId = userId;
		mProfilePictureUrl = profilePictureUrl;
	}
	
	/**
	 * 复制成就积分和通关日期进User
	 * @param gameAchievement
	 */
	public void copyData(UserGame gameAchievement)
	{
		// Only these four values are overwritten; the rest of this user stays as it was. A null
		// argument throws NullPointerException on the first call.
		totalGameFeint = gameAchievement.getGameFeint();
		totalGameFeintNum = gameAchievement.getGameAchievementNum();
		highestScore = gameAchievement.getHighestScore();
		completeDate = gameAchievement.getAchievementCompleteDate();
		
	}
	
	@Override
	public boolean equals(Object o)
	{
		// Identity rests on the user id alone, so two objects with different names but the same id
		// are equal. Two users whose ids are both null are also equal, because TextUtils.equals
		// treats two nulls as equal.
		if (o instanceof User)
		{
			User u = (User) o;
			return TextUtils.equals(u.getUserId(), mUserId);
		}
		else
		{
			return false;
		}
	}

	@Override
	public int hashCode()
	{
		// Matches equals: a null id hashes to 0, and equal ids give equal hashes, so Users can
		// serve as hash keys by id.
		return mUserId == null ? 0 : mUserId.hashCode();
	}

	/**
	 * 用户ID
	 */
	public String getUserId()
	{
		return mUserId;
	}

	public void setUserId(String userId)
	{
		mUserId = userId;
	}
	
	/**
	 * 用户品牌
	 */
	public String getUserBrand()
	{
		return mUserBrand;
	}
	
	public void setUserBrand(String userBrand)
	{
		mUserBrand = userBrand;
	}
	
	/**
	 * 用户名
	 */
	public String getName()
	{
		return mName;
	}

	public void setName(String name)
	{
		mName = name;
	}

	/**
	 * 玩家帐号
	 */
	public String getAccount() {
		return mAccount;
	}

	public void setAccount(String account) {
		this.mAccount = account;
	}

	/**
	 * 玩家密码
	 */
	public String getPassword() {
		return mPassword;
	}

	public void setPassword(String password) {
		this.mPassword = password;
	}

	/**
	 * 头像数据块
	 */
	public byte[] getProfileBlob()
	{
		return mProfileBlob;
	}

	public void setProfileBlob(byte[] profileBlob)
	{
		mProfileBlob = profileBlob;
	}

	/**
	 * 头像图片地址
	 */
	public String getProfilePictureUrl()
	{
		return mProfilePictureUrl;
	}

	public void setProfilePictureUrl(String profilePictureUrl)
	{
		mProfilePictureUrl = profilePictureUrl;
	}

	/**
	 * 在线状态
	 */
	public boolean isOnline()
	{
		return mOnline;
	}

	public void setOnline(boolean online)
	{
		mOnline = online;
	}

	/**
	 * 是否记住密码
	 */
	public boolean isRememberPassword()
	{
		return mRememberPassword;
	}

	public void setRememberPassword(boolean rememberPassword)
	{
		mRememberPassword = rememberPassword;
	}

	/**
	 * 记录记录的时间
	 */
	public Date getDateline() {
		return mDateline;
	}

	public void setDateline(Date dateline) {
		this.mDateline = dateline;
	}
	
	/**
	 * 地区（省）
	 */
	public String getProvince()
	{
		// Never returns null. A null or empty province becomes "", which lets getRegion and
		// findUser call equals and isEmpty without null checks. The attribute getter for province
		// still returns the raw field.
		return TextUtils.isEmpty(mProvince) ? "" : mProvince;
	}
	
	/**
	 * 地区（市）
	 */
	public String getCity()
	{
		return TextUtils.isEmpty(mCity) ? "" : mCity;
	}
	
	/**
	 * 地区（省）
	 */
	public void setProvince(String province)
	{
		mProvince = province;
	}
	
	/**
	 * 地区（市）
	 */
	public void setCity(String city)
	{
		mCity = city;
	}
	
	/**
	 * 空间数据格式：（xx省）或（xx省xx市）
	 * 
	 * @return
	 */
	public String getRegion()
	{
		// Both parts come back non-null from the getters. Province P with city C gives "PC". When
		// the two strings are equal, only one copy is returned. An empty city gives "P" + "",
		// which is just P, and both empty give "".
		String province = getProvince();
		String city = getCity();
		if (!province.equals(city))
			return province + city;
		else
			return province;
	}
	
	/**
	 * 获取玩家等级
	 */
	public String getLevel()
	{
		return mLevel;
	}
	
	/**
	 * 获取个人签名
	 */
	public String getStateDescription()
	{
		return mStateDescription;
	}
	
	/**
	 * 获取当前经验
	 */
	public int getCurrentExp()
	{
		return mCurrentExp;
	}
	
	/**
	 * 获取等级经验
	 */
	public int getLevelExp()
	{
		return mLevelExp;
	}
	
	/**
	 * 设置玩家等级
	 * @param level
	 */
	public void setLevel(String level)
	{
		mLevel = level;
	}
	
	/**
	 * 设置个人签名
	 */
	public void setStateDescription(String stateDescription)
	{
		mStateDescription = stateDescription;
	}
	
	/**
	 * 设置当前经验
	 * @param currentExp
	 */
	public void setCurrentExp(int currentExp)
	{
		mCurrentExp = currentExp;
	}
	
	/**
	 * 设置等级经验
	 * @param levelExp
	 */
	public void setLevelExp(int levelExp)
	{
		mLevelExp = levelExp;
	}
	
	/**
	 * 判断是否为我的好友
	 */
	public boolean isMyFriend()
	{
		return mIsMyFriend;
	}
	
	/**
	 * 设置是否为我的好友
	 */
	public void setIsMyFriend(boolean isMyFriend)
	{
		mIsMyFriend = isMyFriend;
	}
	
	/**
	 * 获取用户头衔
	 */
	public String getUserTitle()
	{
		return mUserTitle;
	}
	
	/**
	 * 设置用户头衔
	 */
	public void setUserTitle(String userTitle)
	{
		mUserTitle = userTitle;
	}
	
	/**
	 * 是否已加入公开游戏
	 */
	public boolean isJoinOpenGame() {
		return mIsJoinOpenGame;
	}

	/**
	 * 设置是否已加入公开游戏
	 */
	public void setIsJoinOpenGame(boolean isJoinOpenGame) {
		this.mIsJoinOpenGame = isJoinOpenGame;
	}

	/**
	 * 是否已申请加入公开游戏
	 */
	public boolean isApplyToMe() {
		return mIsApplyToMe;
	}

	/**
	 * 设置是否已申请加入公开游戏
	 */
	public void setIsApplyToMe(boolean isApplyToMe) {
		this.mIsApplyToMe = isApplyToMe;
	}
	public String getMasterPoint() {
		return mMasterPoint;
	}
	public void setMasterPoint(String masterPoint) {
		this.mMasterPoint = masterPoint;
	}
	/**
	 * 获取勋章数
	 * @return
	 */
	public int getMedalNum() {
		return mMedalNum;
	}
	/**
	 * 设置勋章数
	 * @param medalNum
	 */
	public void setMedalNum(int medalNum) {
		this.mMedalNum = medalNum;
	}
	/**
	 * 设置性别
	 * @param sex
	 */
	public void setSex(String sex) {
		mSex = sex;
	}
	/**
	 * 获取性别
	 */
	public String getSex() {
		return mSex;
	}
	/**
	 * 设置电话
	 * @param tel
	 */
	public void setTel(String tel) {
		mTel = tel;
	}
	/**
	 * 获取电话
	 */
	public String getTel() {
		return mTel;
	}

	/**
	 * Builds the key-to-field table used to fill a User from response data and read it back. Every
	 * setter and getter casts the Resource to User, so these attributes only work on User
	 * instances.
	 */
	public static ResourceClass getResourceClass()
	{
		// The anonymous subclass supplies the factory; the blank User it returns gets its fields
		// only through the attributes registered below.
		ResourceClass rc = new ResourceClass(User.class, "user")
		{
			@Override
			public Resource factory()
			{
				User user = new User();
				return user;
			}
		};
		// Writes the field directly instead of calling setUserId; the effect is the same, since
		// that setter does nothing else.
		rc.getAttributes().put("uid", new StringAttribute()
		{
			@Override
			public void set(Resource res, String value)
			{
				((User) res).mUserId = value;
			}
			
			@Override
			public String get(Resource res)
			{
				return ((User) res).mUserId;
			}
		});
		rc.getAttributes().put("ub", new StringAttribute()
		{
			@Override
			public void set(Resource res, String value)
			{
				((User) res).mUserBrand = value;
			}
			
			@Override
			public String get(Resource res)
			{
				return ((User) res).mUserBrand;
			}
		});
		rc.getAttributes().put("name", new StringAttribute()
		{
			@Override
			public void set(Resource res, String value)
			{
				((User) res).mName = value;
			}
			
			@Override
			public String get(Resource res)
			{
				return ((User) res).mName;
			}
		});
		rc.getAttributes().put("account", new StringAttribute()
		{
			@Override
			public void set(Resource res, String value)
			{
				((User) res).mAccount = value;
			}
			
			@Override
			public String get(Resource res)
			{
				return ((User) res).mAccount;
			}
		});
		rc.getAttributes().put("password", new StringAttribute()
		{
			@Override
			public void set(Resource res, String value)
			{
				((User) res).mPassword = value;
			}
			
			@Override
			public String get(Resource res)
			{
				return ((User) res).mPassword;
			}
		});
		// Goes through the public accessors, which store and return the field unchanged.
		rc.getAttributes().put("profilePictureUrl", new StringAttribute()
		{
			@Override
			public void set(Resource res, String value)
			{
				((User) res).setProfilePictureUrl(value);
			}
			
			@Override
			public String get(Resource res)
			{
				return ((User) res).getProfilePictureUrl();
			}
		});
		// Integer keys map onto plain int fields. Converting the raw value to int is left to
		// IntegerAttribute, so this code only ever sees an int.
		rc.getAttributes().put("gameFeint", new IntegerAttribute()
		{
			@Override
			public void set(Resource res, int value)
			{
				((User) res).totalGameFeint = (value);
			}
			
			@Override
			public int get(Resource res)
			{
				return ((User) res).totalGameFeint;
			}
		});
		rc.getAttributes().put("achievementNum", new IntegerAttribute()
		{
			@Override
			public void set(Resource res, int value)
			{
				((User) res).totalGameFeintNum = (value);
			}
			
			@Override
			public int get(Resource res)
			{
				return ((User) res).totalGameFeintNum;
			}
		});
		rc.getAttributes().put("medalNum", new IntegerAttribute() {

			@Override
			public void set(Resource res, int value) {
				((User) res).setMedalNum(value);
			}

			@Override
			public int get(Resource res) {
				return ((User) res).getMedalNum();
			}
		});
		rc.getAttributes().put("highestScore", new IntegerAttribute()
		{
			@Override
			public void set(Resource res, int value)
			{
				((User) res).highestScore = (value);
			}
			
			@Override
			public int get(Resource res)
			{
				return ((User) res).highestScore;
			}
		});
		// Boolean keys such as online and rememberPassword receive an already converted boolean
		// from BooleanAttribute.
		rc.getAttributes().put("online", new BooleanAttribute()
		{
			@Override
			public void set(Resource res, boolean value)
			{
				((User) res).mOnline = (value);
			}
			
			@Override
			public boolean get(Resource res)
			{
				return ((User) res).mOnline;
			}
		});
		rc.getAttributes().put("rememberPassword", new BooleanAttribute()
		{
			@Override
			public void set(Resource res, boolean value)
			{
				((User) res).mRememberPassword = (value);
			}
			
			@Override
			public boolean get(Resource res)
			{
				return ((User) res).mRememberPassword;
			}
		});
		// DateAttribute delivers a Date; this entry only stores and returns it.
		rc.getAttributes().put("dateline", new DateAttribute()
		{
			@Override
			public void set(Resource res, Date date)
			{
				((User) res).mDateline = (date);
			}
			
			@Override
			public Date get(Resource res)
			{
				return ((User) res).mDateline;
			}
		});
		// Stores the raw value, which may be null. Reading it back here returns that raw value,
		// unlike getProvince, which substitutes "".
		rc.getAttributes().put("province", new StringAttribute()
		{
			@Override
			public void set(Resource res, String value)
			{
				((User) res).mProvince = value;
			}

			@Override
			public String get(Resource res)
			{
				return ((User) res).mProvince;
			}
		});
		rc.getAttributes().put("city", new StringAttribute()
		{
			@Override
			public void set(Resource res, String value)
			{
				((User) res).mCity = value;
			}
			
			@Override
			public String get(Resource res)
			{
				return ((User) res).mCity;
			}
		});
		rc.getAttributes().put("completeDate", new StringAttribute()
		{
			@Override
			public void set(Resource res, String value)
			{
				((User) res).completeDate = value;
			}
			
			@Override
			public String get(Resource res)
			{
				return ((User) res).completeDate;
			}
		});
		rc.getAttributes().put("userTitle", new StringAttribute()
		{
			@Override
			public void set(Resource res, String value)
			{
				((User) res).mUserTitle = value;
			}
			
			@Override
			public String get(Resource res)
			{
				return ((User) res).mUserTitle;
			}
		});
		// The wire key playGame feeds mStateDescription, the signature read by
		// getStateDescription.
		rc.getAttributes().put("playGame", new StringAttribute()
		{
			@Override
			public void set(Resource res, String value)
			{
				((User) res).setStateDescription(value);
			}
			
			@Override
			public String get(Resource res)
			{
				return ((User) res).getStateDescription();
			}
		});
		rc.getAttributes().put("level", new StringAttribute()
		{
			@Override
			public void set(Resource res, String value)
			{
				((User) res).setLevel(value);
			}
			
			@Override
			public String get(Resource res)
			{
				return ((User) res).getLevel();
			}
		});
		rc.getAttributes().put("currentExp", new IntegerAttribute()
		{
			@Override
			public void set(Resource res, int value)
			{
				((User) res).setCurrentExp(value);
			}
			
			@Override
			public int get(Resource res)
			{
				return ((User) res).getCurrentExp();
			}
		});
		rc.getAttributes().put("levelExp", new IntegerAttribute()
		{
			@Override
			public void set(Resource res, int value)
			{
				((User) res).setLevelExp(value);
			}
			
			@Override
			public int get(Resource res)
			{
				return ((User) res).getLevelExp();
			}
		});
		// friendFlag fills the flag read by isMyFriend.
		rc.getAttributes().put("friendFlag", new BooleanAttribute()
		{
			@Override
			public void set(Resource res, boolean value)
			{
				((User) res).setIsMyFriend(value);
			}
			
			@Override
			public boolean get(Resource res)
			{
				return ((User) res).isMyFriend();
			}
		});
		// The master score travels as a string under the key point.
		rc.getAttributes().put("point", new StringAttribute()
		{
			@Override
			public void set(Resource res, String value)
			{
				((User) res).setMasterPoint(value);
			}
			
			@Override
			public String get(Resource res)
			{
				return ((User) res).getMasterPoint();
			}
		});
		// Sex, tel, the profile blob, isChecked and the two open-game flags have no entry in this
		// table.
		return rc;
	}
	
	/**
	 * 用户信息加载监听
	 * 
	 *
	 */
	public static abstract class LoadCallback extends BaseCallback
	{
		/**
		 * 加载成功
		 * @param user {@link User}
		 */
		public abstract void onSuccess(User user);
		/**
		 * 加载成功
		 * @param msg 用户信息响应
		 */
		public abstract void onSuccess(String msg);
	}
	
	/**
	 * 好友查询监听
	 * 
	 *
	 */
	public static abstract class UserListCallback extends BaseCallback {
		/**
		 * pageCount and currentPage are passed through unchanged from the list response, so paging
		 * is driven by the server's numbers.
		 */
		public abstract void onSuccess(List<User> userList,int pageCount,int currentPage);
	}
	
	/**
	 * 源方设置头衔监听
	 * 
	 *
	 */
	public static abstract class SetTitleCallback extends BaseCallback {
		/**
		 * 源方设置头衔监听
		 * 
		 * @param msg 成功时的系统消息
		 */
		public abstract void onSuccess(String msg);
	}
	
	/**
	 * 删除好友监听
	 * 
	 *
	 */
	public static abstract class DeleteFriendCallback extends BaseCallback
	{
		/**
		 * 删除好友成功
		 */
		public abstract void onSuccess();
	}
	
	/**
	 * 接受好友申请监听
	 * 
	 *
	 */
	public static abstract class AcceptFriendApplyCallback extends BaseCallback
	{
		/**
		 * 接受好友申请成功
		 * 
		 * @param msg 接受好友申请成功时返回消息
		 */
		public abstract void onSuccess(String msg);
	}
	
	/**
	 * 取消好友申请监听
	 * 
	 *
	 */
	public static abstract class IgnoreFriendApplyCallback extends BaseCallback
	{
		/**
		 * 取消好友申请成功
		 * 
		 * @param msg 取消好友申请成功时返回消息
		 */
		public abstract void onSuccess(String msg);
	}
	
	/**
	 * 根据名字查找好友
	 * @param realName
	 * @param pageNo
	 * @param pageSize
	 * @param listen
	 */
	public static void findByName(String realName, int pageNo, int pageSize, final UserListCallback listen) 
	{
		// The probe User has only its name set. findUser therefore sends name plus paging, and
		// because this goes through findFriend it uses the friend-only search path.
		User user = new User();
		user.setName(realName);
		User.findFriend(user,pageNo,pageSize,listen);
	}
	
	/**
	 * 根据电话号码查找好友
	 * @param phone
	 * @param pageNo
	 * @param pageSize
	 * @param listen
	 */
	public static void findByPhone(String phone, int pageNo, int pageSize, final UserListCallback listen) 
	{
		// Same as findByName, except only tel is set, so the search sends tel plus paging.
		User user = new User();
		user.setTel(phone);
		User.findFriend(user,pageNo,pageSize,listen);
	}
	/**
	 * 源方设置头衔
	 * 
	 * @param sysAchievementId 根据sysAchievementId设置头衔
	 * @param callback 成功监听
	 */
	public static void setTitle(final String sysAchievementId, final SetTitleCallback callback) 
	{
		RequestArgs requesArgs = new RequestArgs();
		// The achievement id is the only argument sent to set_user_title.
		requesArgs.put("sys_achievement_id", sysAchievementId);
		NetRequest request = new NetRequest(requesArgs) 
		{
			// Marks the call as needing a logged-in session.
			@Override
			public boolean wantsLogin()
			{
				return true;
			}

			@Override
			public String method()
			{
				return "POST";
			}

			@Override
			public void onSuccess(Object result)
			{
				// With no callback a success is dropped silently, while a failure still reaches
				// NetRequest's default handling.
				if (callback == null)
					return;
				// Only the server message is read from the generic Response and passed on as the
				// success text.
				Response rsp = (Response)result;
				callback.onSuccess(rsp.getMessage());
			}
			
			@Override
			public void onFailure(String result)
			{
				if (callback != null)
					callback.onFailure(result);
				else
					super.onFailure(result);
			}

			@Override
			public String path()
			{
				return "/op/user/set_user_title";
			}
		};
		request.launch();
	}
	
	/**
	 * 删除好友
	 * 
	 * @param friendId 好友ID
	 * @param callback 是否删除好友监听
	 */
	public static void deleteFriend(String friendId, final DeleteFriendCallback callback)
	{
		RequestArgs requesArgs = new RequestArgs();
		requesArgs.put("friendId", friendId);
		NetRequest request = new NetRequest(requesArgs)
		{
			@Override
			public boolean wantsLogin()
			{
				return true;
			}
			
			@Override
			public String method()
			{
				return "POST";
			}
			
			@Override
			public void onSuccess(Object result)
			{
				// A successful delete carries no data to the callback. Without a callback,
				// NetRequest's own onSuccess handles the result.
				if(callback != null)
					callback.onSuccess();
				else
					super.onSuccess(result);
			}
			
			@Override
			public void onFailure(String result)
			{
				if (callback != null)
					callback.onFailure(result);
				else
					super.onFailure(result);
			}
			
			@Override
			public String path()
			{
				return "/op/friend_requests/friend_delete";
			}
		};
		request.launch();
	}
	
	/**
	 * 为本用户寻找好友
	 * @param target
	 * @param pageNo 
	 * @param pageSize
	 * @param callback 回调
	 */
	public static void findFriend(User target, int pageNo,int pageSize,final UserListCallback callback)
	{
		// Passes true, so the request goes to search_friend.
		findUser(true, target, pageNo, pageSize, callback);
	}
	
	/**
	 * 寻找用户
	 * @param target
	 * @param pageNo 
	 * @param pageSize
	 * @param callback 回调
	 */
	public static void findUser(User target, int pageNo,int pageSize,final UserListCallback callback)
	{
		// Passes false, so the request goes to friend_query. Both overloads share the argument
		// building below.
		findUser(false, target, pageNo, pageSize, callback);
	}
	
	/**
	 * @param isOnlyFriend 只要搜索好友
	 * @param target
	 * @param pageNo 
	 * @param pageSize
	 * @param callback 回调
	 * 
	 * 查询条件：name sex tel province city，非空时才传
	 */
	public static void findUser(final boolean isOnlyFriend,User target, int pageNo,int pageSize,final UserListCallback callback)
	{
		// target must be non-null because its getters are called unguarded. Each criterion is sent
		// only when non-empty. Example: a target with name "Tom" and empty sex, tel, province and
		// city sends just name, pageNo and pageSize.
		RequestArgs requesArgs = new RequestArgs();
		if(!TextUtils.isEmpty(target.getName()))
		{
			requesArgs.put("name", target.getName());
		}
		if(!TextUtils.isEmpty(target.getSex()))
		{
			requesArgs.put("sex", target.getSex());
		}
		if(!TextUtils.isEmpty(target.getTel()))
		{
			requesArgs.put("tel", target.getTel());
		}
		if(!TextUtils.isEmpty(target.getProvince()))
		{
			requesArgs.put("province", target.getProvince());
		}
		if(!TextUtils.isEmpty(target.getCity()))
		{
			requesArgs.put("city", target.getCity());
		}
		// Paging values are sent as decimal strings, so pageNo 2 and pageSize 20 become "2" and
		// "20".
		requesArgs.put("pageNo", String.valueOf(pageNo));
		requesArgs.put("pageSize", String.valueOf(pageSize));
		NetRequest request = new NetRequest(requesArgs)
		{
			@Override
			public boolean wantsLogin()
			{
				return true;
			}
			
			@Override
			public void onFailure(String result)
			{
				// Unlike setTitle, a failure runs NetRequest's default handling first and then
				// also reaches the callback.
				super.onFailure(result);
				if(null != callback)
					callback.onFailure(result);
			}
			
			@Override
			public String method()
			{
				return "POST";
			}
			
			@Override
			public void onSuccess(Object result)
			{
				if(null != callback)
				{
					// The result is read as a UserListResponse. Here a cast failure is not caught,
					// unlike in getFriends.
					UserListResponse rsp = (UserListResponse)result;
					List<User> userList = rsp.getUserList();
					callback.onSuccess(userList, rsp.getPageCount(), rsp.getCurrentPage());
				}
			}

			@Override
			public String path()
			{
				// The path is chosen from the captured final flag each time path() runs.
				return isOnlyFriend ? "/op/friend_requests/search_friend" : "/op/friend_requests/friend_query";
			}
		};
		request.launch();
	}
	
	/**
	 * 源方获取好友申请列表
	 * @param pageNo
	 * @param pageSize
	 * @param callback
	 */
	public static void getFriendApplyList(int pageNo, int pageSize, final UserListCallback callback)
	{
		RequestArgs requesArgs = new RequestArgs();
		// Only paging is sent; the list is whatever the server returns for the logged-in user.
		requesArgs.put("pageNo", String.valueOf(pageNo));
		requesArgs.put("pageSize", String.valueOf(pageSize));
		NetRequest request = new NetRequest(requesArgs)
		{
			@Override
			public boolean wantsLogin()
			{
				return true;
			}
			
			@Override
			public void onSuccess(Object result)
			{
				if(callback != null){				
					// A bad cast becomes a failure carrying the localized unexpected-format
					// message. Because onFailure is overridden below and callback is non-null
					// here, that message goes to the callback. An exception thrown inside the
					// caller's onSuccess is caught too, so the callback can then also receive
					// onFailure.
					try{
						ApplyListResponse rsp = (ApplyListResponse)result;
						List<User> apply_user_list = rsp.getUserList();
						callback.onSuccess(apply_user_list,rsp.getPageCount(),rsp.getCurrentPage());
					}catch (Exception e) {
						e.printStackTrace();
						onFailure(GameCommunityMain.getRString(ResourcesUtil.getString("gc_unexpected_response_format")));
					}
				}
			}

			@Override
			public void onFailure(String result)
			{
				if (callback != null)
					callback.onFailure(result);
				else
					super.onFailure(result);
			}

			@Override
			public String method()
			{
				return "POST";
			}

			@Override
			public String path()
			{
				return "/op/friend_requests/friend_applyList";
			}
		};
		request.launch();
	}
	
	/**
	 * 同意好友申请
	 * 
	 * @param friendId
	 * @param callback
	 */
	public static void acceptFriendApply(String friendId, final AcceptFriendApplyCallback callback)
	{
		RequestArgs requesArgs = new RequestArgs();
		requesArgs.put("friendId", friendId);
		// Accept and ignore differ only in path; both send friendId with GET and report the server
		// message.
		NetRequest request = new NetRequest(requesArgs)
		{
			@Override
			public boolean wantsLogin()
			{
				return true;
			}
			
			@Override
			public String method()
			{
				// Uses GET, where setTitle and deleteFriend use POST.
				return "GET";
			}
			
			@Override
			public void onSuccess(Object result)
			{
				if (callback != null)
				{
					Response rsp = (Response)result;
					callback.onSuccess(rsp.getMessage());
				}
			}
			
			@Override
			public void onFailure(String result)
			{
				if (callback != null)
					callback.onFailure(result);
				else
					super.onFailure(result);
			}
			
			@Override
			public String path()
			{
				return "/op/friend_requests/friend_accept";
			}
		};
		request.launch();
	}
	
	/**
	 * 忽略好友申请
	 * 
	 * @param friendId
	 * @param callback
	 */
	public static void ignoreFriendApply(String friendId, final IgnoreFriendApplyCallback callback)
	{
		RequestArgs requesArgs = new RequestArgs();
		requesArgs.put("friendId", friendId);
		// Mirrors acceptFriendApply but calls friend_ignore.
		NetRequest request = new NetRequest(requesArgs)
		{
			@Override
			public boolean wantsLogin()
			{
				return true;
			}
			
			@Override
			public String method()
			{
				return "GET";
			}
			
			@Override
			public void onSuccess(Object result)
			{
				if (callback != null)
				{
					Response rsp = (Response)result;
					callback.onSuccess(rsp.getMessage());
				}
			}
			
			@Override
			public void onFailure(String result)
			{
				if (callback != null)
					callback.onFailure(result);
				else
					super.onFailure(result);
			}
			
			@Override
			public String path()
			{
				return "/op/friend_requests/friend_ignore";
			}
		};
		request.launch();
	}
	
	/**
	 * 获取好友列表
	 * @param userId 用户id，为空时不传
	 * @param pageNo
	 * @param pageSize
	 * @param callback
	 */
	public static void getFriends(String userId, int pageNo, int pageSize, final UserListCallback callback)
	{
		RequestArgs requesArgs = new RequestArgs();
		// A null or empty userId omits uid entirely instead of sending an empty value.
		if (!TextUtils.isEmpty(userId))
			requesArgs.put("uid", userId);
		requesArgs.put("pageNo", String.valueOf(pageNo));
		requesArgs.put("pageSize", String.valueOf(pageSize));
		NetRequest request = new NetRequest(requesArgs)
		{
			@Override
			public boolean wantsLogin()
			{
				return true;
			}
			
			@Override
			public void onFailure(String result)
			{
				// As in findUser, failures reach both the default handler and the callback.
				super.onFailure(result);
				if (null != callback)
					callback.onFailure(result);
			}
			
			@Override
			public String method()
			{
				return "GET";
			}
			
			@Override
			public void onSuccess(Object result)
			{
				if (callback != null)
				{
					// A response of another type becomes a failure with the localized message.
					// Unlike getFriendApplyList, no stack trace is printed.
					try{
						UserListResponse rsp = (UserListResponse) result;
						List<User> userList = rsp.getUserList();
						callback.onSuccess(userList, rsp.getPageCount(), rsp.getCurrentPage());
					}catch (Exception e) {
						onFailure(GameCommunityMain.getRString(ResourcesUtil.getString("gc_unexpected_response_format")));
					}
				}
			}
			
			@Override
			public String path()
			{
				return "/op/friend_requests/friend_list";
			}
		};
		request.launch();
	}
	
	/**
	 * Resolves an avatar in three steps: bytes already on the object, then the stored row for the
	 * same user id, then a network download. A null user returns without touching the view.
	 */
	public static void getUserIcon(final Context context,final User user, final ImageView iconImg)
	{
		if(user==null){
			return;
		}
		if(user.getProfileBlob() != null){
			iconImg.setImageBitmap(Util.getBitmapFromBytes(user.getProfileBlob()));
		}else{
			User u = DBHelper.getHelper(context).getUserById(user.getUserId());
			// A stored row without bytes counts the same as no row and falls through to the
			// download.
			if(u!= null && u.getProfileBlob()!=null){
				iconImg.setImageBitmap(Util.getBitmapFromBytes(u.getProfileBlob()));
			}else{
				// The placeholder goes into the background, so it shows behind the image area
				// until setImageBitmap draws the downloaded picture over it. A failed download
				// leaves only the placeholder, because onFailure does nothing.
				iconImg.setBackgroundResource(Const.IMG_USER);
				Util.getBitmap(user.getProfilePictureUrl(), new IHttpRsp() {

					@Override
					public void onFailure(String result) {

					}

					@Override
					public void onSuccess(Object object) {
						Bitmap bitmap = (Bitmap) object;
						// The bitmap is rounded before conversion, so the stored bytes and the
						// displayed picture are both the rounded version.
						bitmap = Util.getRoundedCornerBitmap(context, bitmap);
						// Setting the bytes on user before updateUserIcon lets that call persist
						// them. They also stay on the object, so the next call is served from
						// memory.
						user.setProfileBlob(Util.getBytesFromBitmapRes(bitmap));
						DBHelper.getHelper(context).updateUserIcon(user);
						iconImg.setImageBitmap(bitmap);	
					}
				});
			}
		}
	}
	
	public static void getUserProfiles(final Context context,final BaseListAdapter adapter,final User user,final boolean is){
		// The adapter's getNoProfileUsers collection stops duplicate downloads per user id. The id
		// is added before the request and never removed here, so a failed download is not retried
		// through the same adapter.
		if(adapter.getNoProfileUsers().contains(user.getUserId())){
			return;
		}
		adapter.getNoProfileUsers().add(user.getUserId());
		Util.getBitmap(user.getProfilePictureUrl(), new IHttpRsp() {

			@Override
			public void onFailure(String result) {
			}

			@Override
			public void onSuccess(Object object) {
				// The rounded bitmap is turned into bytes before anything else, because later
				// steps recycle it.
				Bitmap bitmap = (Bitmap) object;
				bitmap = Util.getRoundedCornerBitmap(context, bitmap);
				user.setProfileBlob(Util.getBytesFromBitmapRes(bitmap));
				// is chooses between inserting a new row and updating an existing one; the blob
				// must already be on user for either call to save it.
				if(is){
					DBHelper.getHelper(context).insertUser(user);
				}else{
					DBHelper.getHelper(context).updateUser(user);
				}
				// After the row is written the bytes and the bitmap are released, so the in-memory
				// User keeps no image. The adapter is then asked to refresh icons for this user
				// and redraw.
				user.setProfileBlob(null);
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
				adapter.refreshIcons(user);
				adapter.notifyDataSetChanged();
			}
		});
	}
	
	/**
	 * 源方查看该用户信息
	 * @param userId 用户id,如果传空则默认为源方
	 * @param callback
	 */
	public static void getUserInfo(String userId, final LoadCallback callback){
		RequestArgs requesArgs = new RequestArgs();
		// An empty userId sends no uid; the Javadoc says this means the current user.
		if (!TextUtils.isEmpty(userId))
			requesArgs.put("uid", userId);
		NetRequest request = new NetRequest(requesArgs)
		{
			@Override
			public boolean wantsLogin()
			{
				return true;
			}
			
			@Override
			public String method()
			{
				return "GET";
			}
			
			@Override
			public void onSuccess(Object result)
			{
				if (callback != null)
				{
					// Two success shapes are supported: a UserResponse yields the parsed User, and
					// any other Response yields only its message, through the matching
					// LoadCallback overload.
					if (result instanceof UserResponse) {
						UserResponse resp = (UserResponse) result;
						callback.onSuccess(resp.getUser());
					}else{
						Response rsp = (Response)result;
						callback.onSuccess(rsp.getMessage());
					}
				}
			}
			
			@Override
			public void onFailure(String result)
			{
				if (callback != null)
					callback.onFailure(result);
				else
					super.onFailure(result);
			}
			
			@Override
			public String path()
			{
				// The path is resolved from a short name by getRelatedPath instead of a fixed /op
				// path.
				return getRelatedPath("user_info");
			}
		};
		request.launch();
	}
	
	/**
	 * 游戏用户列表（不按名字过滤）
	 */
	public static void getGameUsers(boolean isFriend,String productId,int pageNo,int pageSize,final UserListCallback callback) {
		// Passes a null name, which the full overload skips as empty, so no name filter is sent.
		getGameUsers(isFriend, productId, null, pageNo, pageSize, callback);
	}
	
	/**
	 * 游戏用户列表
	 */
	public static void getGameUsers(boolean isFriend,String productId,String name,int pageNo,int pageSize,final UserListCallback callback) {
		RequestArgs requesArgs = new RequestArgs();
		if (!TextUtils.isEmpty(productId))
			requesArgs.put("product_id", productId);
		if (!TextUtils.isEmpty(name))
			requesArgs.put("name", name);
		// friend_flag is always sent, as "1" when only friends are wanted and "0" otherwise.
		// product_id and name are sent only when non-empty.
		requesArgs.put("friend_flag", isFriend ? "1" : "0");
		requesArgs.put("pageNo", String.valueOf(pageNo));
		requesArgs.put("pageSize", String.valueOf(pageSize));
		NetRequest request = new NetRequest(requesArgs){
			@Override
			public boolean wantsLogin() {
				return true;
			}
			
			@Override
			public void onFailure(String result) {
				super.onFailure(result);
				if (null != callback) {
					callback.onFailure(result);
				}
			}
			
			@Override
			public String method() {
				return "GET";
			}
			
			@Override
			public void onSuccess(Object result) {
				if (callback != null) {
					try{
						GameUserResponse rsp = (GameUserResponse) result;
						List<User> result_user_list = rsp.getUserList();
						callback.onSuccess(result_user_list,rsp.getPageCount(),rsp.getCurrentPage());
					}catch (Exception e) {
						onFailure(GameCommunityMain.getRString(ResourcesUtil.getString("gc_unexpected_response_format")));
					}
				}
			}

			@Override
			public String path() {
				return getRelatedPath("game_user_list");
			}
			
		};
		request.launch();
		
	}
	
	/**
	 * 大师排行接口
	 * @param url
	 * @param callback
	 */
	public static void getMasters(final String url,final UserListCallback callback) {
		// No arguments are built. The caller's url is returned unchanged as the path, and the
		// result is read as a MasterListResponse with the same failure handling as getGameUsers.
		NetRequest request = new NetRequest(){
			@Override
			public boolean wantsLogin() {
				return true;
			}
			
			@Override
			public void onFailure(String result) {
				super.onFailure(result);
				if (null != callback) {
					callback.onFailure(result);
				}
			}
			
			@Override
			public String method() {
				return "GET";
			}
			
			@Override
			public void onSuccess(Object result) {
				if (callback != null) {
					try{
						MasterListResponse rsp = (MasterListResponse) result;
						List<User> result_user_list = rsp.getUserList();
						callback.onSuccess(result_user_list,rsp.getPageCount(),rsp.getCurrentPage());
					}catch (Exception e) {
						onFailure(GameCommunityMain.getRString(ResourcesUtil.getString("gc_unexpected_response_format")));
					}
				}
			}

			@Override
			public String path() {
				return url;
			}
			
		};
		request.launch();
		
	}
}
