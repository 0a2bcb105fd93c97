/*
 * Holds the game store's game list. It builds a ResourceClass whose gameList attribute, typed with
 * Game, reads and writes it through GameStoreGamesAttribute.
 */
package cn.telvebex.gamecommunity.response;

import cn.telvebex.gamecommunity.resource.Game;
import cn.telvebex.gamecommunity.resource.ResourceClass;

import java.util.List;

/**
 * 获取游戏商店结果
 *<p>
 */
public class GameStoreResponse extends ListResponse{
	
	List mGameList;
	
	public static ResourceClass getResourceClass(){
		// Here the resource name is gameStoreResponse and the key matches the getter name
		// gameList.
		ResourceClass rc=new GameStoreResourceType(GameStoreResponse.class, "gameStoreResponse");
		rc.getAttributes().put("gameList", new GameStoreGamesAttribute(Game.class));
		return rc;
	}
	
	/**
	 * 游戏信息列表
	 * @return
	 */
	public List getGameList() {
		return mGameList;
	}
	public void setGameList(List gameList) {
		this.mGameList = gameList;
	}
	

}
