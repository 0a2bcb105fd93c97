/*
 * Array attribute bound to the mGameList field of a GameStoreResponse. get returns the stored list
 * and set replaces it.
 */
package cn.telvebex.gamecommunity.response;

import cn.telvebex.gamecommunity.attribute.ArrayAttribute;
import cn.telvebex.gamecommunity.resource.Resource;

import java.util.List;

class GameStoreGamesAttribute extends ArrayAttribute{

	GameStoreGamesAttribute(Class type) {
		super(type);
	}
	
	@Override
	public List get(Resource resource) {
		// Passing any other resource type throws ClassCastException.
		return ((GameStoreResponse)resource).mGameList;
	}

	@Override
	public void set(Resource resource, List list) {
		((GameStoreResponse)resource).mGameList=list;
	}

}
