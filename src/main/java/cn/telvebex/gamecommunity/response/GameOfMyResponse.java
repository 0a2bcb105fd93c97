/*
 * Holds the current user's game list. It builds a ResourceClass whose games attribute reads and
 * writes that list through GameOfMyGamesAttribute.
 */
package cn.telvebex.gamecommunity.response;

import cn.telvebex.gamecommunity.resource.ResourceClass;
import cn.telvebex.gamecommunity.resource.UserGame;

import java.util.List;

/**
 * 获取我的游戏结果
 *<p>
 */
public class GameOfMyResponse extends ListResponse{
	
	List mGameList;
	
	public static ResourceClass getResourceClass(){
		ResourceClass rc=new GameOfMyResourceType(GameOfMyResponse.class, "userGameListResponse");
		// The attribute is given UserGame.class, not Game.class, unlike the games attribute of the
		// friend-shared response.
		rc.getAttributes().put("games", new GameOfMyGamesAttribute(UserGame.class));
		return rc;
	}
	
	/**
	 * 我的游戏列表
	 * @return
	 */
	public List getGameList() {
		return mGameList;
	}
	public void setGameList(List gameList) {
		this.mGameList = gameList;
	}
	

}
