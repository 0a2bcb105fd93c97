/*
 * Array attribute bound to the mGameList field of a GameOfMyResponse. get returns the stored list
 * and set replaces it.
 */
package cn.telvebex.gamecommunity.response;

import cn.telvebex.gamecommunity.attribute.ArrayAttribute;
import cn.telvebex.gamecommunity.resource.Resource;

import java.util.List;

class GameOfMyGamesAttribute extends ArrayAttribute{

	GameOfMyGamesAttribute(Class type) {
		super(type);
	}
	
	@Override
	public List get(Resource resource) {
		// Casting a resource of any other type throws ClassCastException.
		return ((GameOfMyResponse)resource).mGameList;
	}

	@Override
	public void set(Resource resource, List list) {
		((GameOfMyResponse)resource).mGameList=list;
	}

}
