/*
 * Resource type for GameOfFriendSharedResponse: it passes class and name to ResourceClass, and its
 * factory returns a fresh, empty response.
 */
package cn.telvebex.gamecommunity.response;

import cn.telvebex.gamecommunity.resource.Resource;
import cn.telvebex.gamecommunity.resource.ResourceClass;

class GameOfFriendSharedResourceType extends ResourceClass{
	
	GameOfFriendSharedResourceType(Class type, String name) {
		super(type, name);
	}

	@Override
	public Resource factory() {
		return new GameOfFriendSharedResponse();
	}
	
}
