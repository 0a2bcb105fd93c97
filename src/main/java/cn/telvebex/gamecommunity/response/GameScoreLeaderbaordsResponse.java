/*
 * Holds the list of leaderboard categories as UserGame entries. It builds a ResourceClass whose
 * userGames attribute reads and writes that list through GameScoreLeaderbaordsUserGamesAttribute.
 */
package cn.telvebex.gamecommunity.response;

import cn.telvebex.gamecommunity.resource.ResourceClass;
import cn.telvebex.gamecommunity.resource.UserGame;

import java.util.List;

/**
 * 获取游戏排行榜分类接口
 *<p>
 */
public class GameScoreLeaderbaordsResponse extends ListResponse{
	
	List mUserGames;
	
	public static ResourceClass getResourceClass(){
		ResourceClass rc=new GameScoreLeaderbaordsResourceType(GameScoreLeaderbaordsResponse.class, "gameScoreLeaderbaordsResponse");
		rc.getAttributes().put("userGames", new GameScoreLeaderbaordsUserGamesAttribute(UserGame.class));
		return rc;
	}
	
	/** 
	*排行分类列表
	*@return 
	*/
	public List getUserGames() {
		return mUserGames;
	}
	/**
	 * This one-argument overload stores the given list in mUserGames, replacing any earlier list.
	 * The no-argument overload returns it.
	 */
	public void getUserGames(List userGames) {
		this.mUserGames = userGames;
	}
	

}
