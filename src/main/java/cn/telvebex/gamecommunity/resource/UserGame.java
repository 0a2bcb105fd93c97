/*
 * Holds one user's standing in one game: feint points, achievement count, highest score, rank and
 * dates, plus a nested Game for the product name and image. getResourceClass gives generic code a
 * factory and a table of named attributes, which it can use to create and fill instances by key.
 * The two static network calls fetch a game's leaderboard or a user's game list, cast the response
 * to the expected response type and pass its list to a callback. saveUserGames stores fetched
 * users and the records built from them through DBHelper. It also saves list paging under the key
 * from getUserGameKey.
 */
package cn.telvebex.gamecommunity.resource;

import android.content.Context;
import android.text.TextUtils;

import cn.telvebex.gamecommunity.api.GameCommunityMain;
import cn.telvebex.gamecommunity.attribute.IntegerAttribute;
import cn.telvebex.gamecommunity.attribute.StringAttribute;
import cn.telvebex.gamecommunity.callback.BaseCallback;
import cn.telvebex.gamecommunity.db.DBHelper;
import cn.telvebex.gamecommunity.request.NetRequest;
import cn.telvebex.gamecommunity.request.RequestArgs;
import cn.telvebex.gamecommunity.response.GameOfMyResponse;
import cn.telvebex.gamecommunity.response.GameScoreLeaderbaordsResponse;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;

import java.util.Iterator;
import java.util.List;

public class UserGame extends Resource{
	
	String mUserId;
	String mGameId;
	int mGameFeint;
	int mGameAchievementNum;
	int mHighestScore;
	String mAchievementCompleteDate;
	String mHighestScoreDate;
	int mRank;
	String mLastOnlineDate;
	/**
	 * Both constructors create this object, so the productId, productName and gameImgUrl setters
	 * can write into it without a null check.
	 */
	public Game gameInfo;
	public byte[] userProfileBlob;
	public String userName;
	
	public UserGame(){
		gameInfo = new Game();
	}
	
	public UserGame(String userId, String gameId){
		setUserId(userId);
		setGameId(gameId);
		gameInfo = new Game();
	}
	
	public String getAchievementCompleteDate() {
		return mAchievementCompleteDate;
	}

	public int getGameAchievementNum() {
		return mGameAchievementNum;
	}

	public int getGameFeint() {
		return mGameFeint;
	}

	public String getGameId() {
		return mGameId;
	}

	public int getHighestScore() {
		return mHighestScore;
	}

	public String getHighestScoreDate() {
		return mHighestScoreDate;
	}

	public String getLastOnlineDate() {
		return mLastOnlineDate;
	}

	public int getRank() {
		return mRank;
	}

	public String getUserId() {
		return mUserId;
	}

	public void setAchievementCompleteDate(String completeDate) {
		mAchievementCompleteDate = completeDate;
	}

	public void setGameAchievementNum(int gameAchievementNum) {
		mGameAchievementNum = gameAchievementNum;
	}

	public void setGameFeint(int gameFeint) {
		mGameFeint = gameFeint;
	}

	public void setGameId(String gameId) {
		mGameId = gameId;
	}

	public void setHighestScore(int highestScore) {
		mHighestScore = highestScore;
	}

	public void setHighestScoreDate(String highestScoreDate) {
		mHighestScoreDate = highestScoreDate;
	}

	public void setLastOnlineDate(String lastOnlineDate) {
		mLastOnlineDate = lastOnlineDate;
	}

	public void setRank(int rank) {
		mRank = rank;
	}

	public void setUserId(String userId) {
		mUserId = userId;
	}
	
	/**
	 * Registers this type under "userGame"; the factory returns an empty instance, and each
	 * attribute key pairs a getter with a setter that casts the Resource to UserGame.
	 */
	public static ResourceClass getResourceClass()
	{
		ResourceClass rc = new ResourceClass(UserGame.class, "userGame"){

			@Override
			public Resource factory() {
				return new UserGame();
			}
			
		};
		rc.getAttributes().put("uid", new StringAttribute(){
			
			public String get(Resource rs){
				return ((UserGame)rs).getUserId();
			}
			
			public void set(Resource rs, String value){
				((UserGame)rs).setUserId(value);
			}
		});
		// The setter writes the id both here and into gameInfo so the two stay equal, while the
		// getter reads only this object's own id.
		rc.getAttributes().put("productId", new StringAttribute(){
			
			public String get(Resource rs){
				return ((UserGame)rs).getGameId();
			}
			
			public void set(Resource rs, String value){
				((UserGame)rs).setGameId(value);
				((UserGame)rs).gameInfo.setGameId(value);
			}
		});
		// Name and image URL are kept only in gameInfo; this class has no fields of its own for
		// them.
		rc.getAttributes().put("productName", new StringAttribute(){
			
			public String get(Resource rs){
				return ((UserGame)rs).gameInfo.getGameName();
			}
			
			public void set(Resource rs, String value){
				((UserGame)rs).gameInfo.setGameName(value);
			}
		});
		rc.getAttributes().put("gameImgUrl", new StringAttribute(){
			
			public String get(Resource rs){
				return ((UserGame)rs).gameInfo.getGameImgUrl();
			}
			
			public void set(Resource rs, String value){
				((UserGame)rs).gameInfo.setGameImgUrl(value);
			}
		});
		// Integer attributes are set through IntegerAttribute, so the values arrive as int rather
		// than as strings.
		rc.getAttributes().put("gameFeint", new IntegerAttribute(){
			
			public int get(Resource rs){
				return ((UserGame)rs).getGameFeint();
			}
			
			public void set(Resource rs, int value){
				((UserGame)rs).setGameFeint(value);
			}
		});
		rc.getAttributes().put("achievementNum", new IntegerAttribute(){
			
			public int get(Resource rs){
				return ((UserGame)rs).getGameAchievementNum();
			}
			
			public void set(Resource rs, int value){
				((UserGame)rs).setGameAchievementNum(value);
			}
		});
		rc.getAttributes().put("highestScore", new IntegerAttribute(){
			
			public int get(Resource rs){
				return ((UserGame)rs).getHighestScore();
			}
			
			public void set(Resource rs, int value){
				((UserGame)rs).setHighestScore(value);
			}
		});
		rc.getAttributes().put("rank", new IntegerAttribute(){
			
			public int get(Resource rs){
				return ((UserGame)rs).getRank();
			}
			
			public void set(Resource rs, int value){
				((UserGame)rs).setRank(value);
			}
		});
		rc.getAttributes().put("achievementDate", new StringAttribute(){
			
			public String get(Resource rs){
				return ((UserGame)rs).getAchievementCompleteDate();
			}
			
			public void set(Resource rs, String value){
				((UserGame)rs).setAchievementCompleteDate(value);
			}
		});
		rc.getAttributes().put("scoreDate", new StringAttribute(){
			
			public String get(Resource rs){
				return ((UserGame)rs).getHighestScoreDate();
			}
			
			public void set(Resource rs, String value){
				((UserGame)rs).setHighestScoreDate(value);
			}
		});
		rc.getAttributes().put("lastDate", new StringAttribute(){
			
			public String get(Resource rs){
				return ((UserGame)rs).getLastOnlineDate();
			}
			
			public void set(Resource rs, String value){
				((UserGame)rs).setLastOnlineDate(value);
			}
		});
		return rc;
	}
	
	/**
	 * Omits product_id when productId is null or empty, but always sends the paging values as
	 * decimal strings, for example pageNo 2 and pageSize 20 become "2" and "20".
	 */
	public static void getGameLeaderboard(String productId,int pageNo,
			int pageSize,final GetUserGameLeaderboardCallback callback){
		RequestArgs args = new RequestArgs();
		if(!TextUtils.isEmpty(productId)){
			args.put("product_id", productId);
		}
		args.put("pageNo", String.valueOf(pageNo));
		args.put("pageSize", String.valueOf(pageSize));
		
		NetRequest req = new NetRequest(args){

			@SuppressWarnings("rawtypes")
			@Override
			public void onSuccess(Object obj) {
				// With a null callback the response is dropped.
				if (callback != null){
					// Any exception in this block goes to onFailure with the localized format
					// message: a failed cast, a failing getter, or an exception thrown by the
					// callback's own onSuccess.
					try {
					    GameScoreLeaderbaordsResponse response = (GameScoreLeaderbaordsResponse) obj;
					    List userGames = response.getUserGames();
					    callback.onSuccess(userGames, response.getPageCount(), response.getCurrentPage());
					} catch (Exception e) {
						e.printStackTrace();
						onFailure(GameCommunityMain.getRString(ResourcesUtil.getString("gc_unexpected_response_format")));
					}
				}
			}

			@Override
			public void onFailure(String reason) {
				// Failure goes to exactly one place: to the callback if one is given, otherwise to
				// the base class handling.
				if (callback != null){
					callback.onFailure(reason);
				}else{
				    super.onFailure(reason);
				}
			}

			@Override
			public String path() {
				return getRelatedPath("score_achievement_leaderboard");
			}

			@Override
			public String method() {
				return "GET";
			}

			@Override
			public boolean wantsLogin() {
				// Marks this request as one that needs a logged-in user.
				return true;
			}
			
		};
		req.launch();
	}
	
	/**
	 * Builds the paging-status key, for example gameId "g1" with friendFlag 1 gives
	 * "UserGame_g1_1", so the friend list and the all-users list of one game are tracked under
	 * different keys.
	 */
	public static String getUserGameKey(String gameId, int friendFlag){
		return "UserGame_"+gameId+"_"+friendFlag;
	}
	
	//好友和全部用户共用此方法保存
	public static void saveUserGames(Context context, String productId, List users, int friendFlag,
			int recentPage, int totalPage){
		
		// users must not be null, and each element must be a User or the cast throws; one UserGame
		// row is built per user for productId.
		Iterator it = users.iterator();
		while(it.hasNext()){
			User u = (User)it.next();
			UserGame ug = new UserGame();
			ug.setUserId(u.getUserId());
			// Rank, score date and last-online date are not copied from the User, so those fields
			// stay at their defaults in the saved row.
			ug.setGameId(productId);
			ug.setGameFeint(u.totalGameFeint);
			ug.setGameAchievementNum(u.totalGameFeintNum);
			ug.setHighestScore(u.highestScore);
			ug.setAchievementCompleteDate(u.completeDate);
			// Any friendFlag above zero marks the user as a friend; zero or a negative value
			// clears the flag.
			u.setIsMyFriend(friendFlag > 0);
		    // The user is saved first, then its game row; a failure on one element leaves the
		    // earlier elements already stored.
		    DBHelper.getHelper(context).saveUser(u);
	        DBHelper.getHelper(context).saveUserGame(ug);
		}
        // Runs after the loop even when users is empty, so the page counters are still recorded.
        DBHelper.getHelper(context).saveListStatus(getUserGameKey(productId, friendFlag), recentPage, totalPage);
	}
	
	//-------------------这个方法是获取我的游戏，或好友的游戏列表----------------------------------
	public static void getUserGames(String userId, final UserGameListCallback callback){
		// Leaving out uid when userId is null or empty sends the request with no user id.
		RequestArgs args = new RequestArgs();
		if(!TextUtils.isEmpty(userId)){
		    args.put("uid", userId);
		}
		NetRequest req = new NetRequest(args){

			@Override
			public void onSuccess(Object obj) {
				if (callback != null){
					try {
						// As in the leaderboard call, an exception from the cast, the getter or
						// the callback is reported through onFailure.
						GameOfMyResponse response = (GameOfMyResponse) obj;
						List gameList = response.getGameList();
						callback.onSuccess(gameList);
					} catch (Exception e) {
						e.printStackTrace();
						onFailure(GameCommunityMain.getRString(ResourcesUtil.getString("gc_unexpected_response_format")));
					}
				}
			}

			@Override
			public void onFailure(String reason) {
				if (callback != null){
					callback.onFailure(reason);
				}else{
				    super.onFailure(reason);
				}
			}

			@Override
			public String path() {
				return getRelatedPath("user_game_list");
			}

			@Override
			public String method() {
				return "GET";
			}

			@Override
			public boolean wantsLogin() {
				return true;
			}
			
		};
		req.launch();
	}

	/**
	 * The list is untyped; its elements are whatever GameScoreLeaderbaordsResponse returns.
	 */
	public static abstract class GetUserGameLeaderboardCallback extends BaseCallback{
		public abstract void onSuccess(@SuppressWarnings("rawtypes") List userGames,
				int pageCount, int currentPage);
	}

	public static abstract class UserGameListCallback extends BaseCallback{
		public abstract void onSuccess(@SuppressWarnings("rawtypes") List gameList);
	}
}
