/*
 * Holds the list of leaderboard levels. It builds a ResourceClass whose gameLevels attribute,
 * typed with GameLevel, reads and writes that list.
 */
package cn.telvebex.gamecommunity.response;

import cn.telvebex.gamecommunity.resource.GameLevel;
import cn.telvebex.gamecommunity.resource.ResourceClass;

import java.util.List;

/**
 * 获取游戏排行榜等级接口
 */
public class GameLevelResponse extends ListResponse{
	
	/**
	 * This field is package-private for GameLevelItemsAttribute. It is null until it is set
	 * through the setter or the attribute.
	 */
	List mGameLevels;
	
	public static ResourceClass getResourceClass(){
		ResourceClass rc=new GameLevelResourceType(GameLevelResponse.class, "gameLevelsListResponse");
		rc.getAttributes().put("gameLevels", new GameLevelItemsAttribute(GameLevel.class));
		return rc;
	}
	
	public List getGameLevels() {
		return mGameLevels;
	}

	public void setGameLevels(List gameLevels) {
		this.mGameLevels = gameLevels;
	}
}
