/*
 * Carries one Game for a game-info result. It builds a ResourceClass that maps the gameInfo key
 * onto it through GameInfoAttribute.
 */
package cn.telvebex.gamecommunity.response;

import cn.telvebex.gamecommunity.resource.Game;
import cn.telvebex.gamecommunity.resource.ResourceClass;

/**
 * 获取游戏信息结果
 *<p>
 */
public class GameResponse extends Response{
	
	/**
	 * This field is package-private so GameInfoAttribute can assign it directly. It holds null
	 * until it is set.
	 */
	Game mGame;
	
	public static ResourceClass getResourceClass(){
		ResourceClass rc=new GameResourceType(GameResponse.class, "gameInfoResponse");
		rc.getAttributes().put("gameInfo", new GameInfoAttribute(Game.class));
		return rc;
	}


	/**
	 * 被获取的游戏信息
	 * @return
	 */
	public Game getGame() {
		return mGame;
	}
	public void setGame(Game game) {
		this.mGame = game;
	}

}
