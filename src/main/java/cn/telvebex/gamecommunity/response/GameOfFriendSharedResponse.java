/*
 * Holds the list of games shared by friends. It builds a ResourceClass whose games attribute,
 * typed with Game, reads and writes that list through GameOfFriendSharedGamesAttribute.
 */
package cn.telvebex.gamecommunity.response;

import cn.telvebex.gamecommunity.resource.Game;
import cn.telvebex.gamecommunity.resource.ResourceClass;

import java.util.List;

/**
 * 好友游戏分享结果
 *<p>
 */
public class GameOfFriendSharedResponse extends ListResponse{
	
	List mGameList;
	
	public static ResourceClass getResourceClass(){
		ResourceClass rc=new GameOfFriendSharedResourceType(GameOfFriendSharedResponse.class, "friendGameSharingResponse");
		// The key games is also used by GameOfMyResponse, but each key is registered in its own
		// ResourceClass instance.
		rc.getAttributes().put("games", new GameOfFriendSharedGamesAttribute(Game.class));
		return rc;
	}
	
	/**
	 * 好友游戏分享列表
	 * @return
	 */
	public List getGameList() {
		return mGameList;
	}
	public void setGameList(List gameList) {
		this.mGameList = gameList;
	}

}
