/*
 * Array attribute bound to the mGameList field of a GameOfFriendSharedResponse, registered under
 * the games key. get returns the stored list and set replaces it.
 */
package cn.telvebex.gamecommunity.response;

import cn.telvebex.gamecommunity.attribute.ArrayAttribute;
import cn.telvebex.gamecommunity.resource.Resource;

import java.util.List;

class GameOfFriendSharedGamesAttribute extends ArrayAttribute{

	GameOfFriendSharedGamesAttribute(Class type) {
		super(type);
	}
	
	@Override
	public List get(Resource resource) {
		// The stored list is returned as is, and a resource of any other type throws
		// ClassCastException.
		return ((GameOfFriendSharedResponse)resource).mGameList;
	}

	@Override
	public void set(Resource resource, List list) {
		((GameOfFriendSharedResponse)resource).mGameList=list;
	}

}
