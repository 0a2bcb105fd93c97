/*
 * Nested attribute that reads and writes the mGame field of a GameResponse under the gameInfo key.
 */
package cn.telvebex.gamecommunity.response;

import cn.telvebex.gamecommunity.attribute.NestedAttribute;
import cn.telvebex.gamecommunity.resource.Game;
import cn.telvebex.gamecommunity.resource.Resource;

class GameInfoAttribute extends NestedAttribute{

	GameInfoAttribute(Class type) {
		super(type);
	}
	
	@Override
	public Resource get(Resource resource) {
		return ((GameResponse)resource).mGame;
	}
	/**
	 * The value is cast to Game, so a resource of any other type throws ClassCastException, while
	 * null clears the field.
	 */
	@Override
	public void set(Resource resource, Resource value) {
		((GameResponse)resource).mGame=(Game) value;
	}

}
