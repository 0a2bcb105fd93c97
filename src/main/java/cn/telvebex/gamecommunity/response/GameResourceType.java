/*
 * Resource type for GameResponse, whose factory returns a fresh, empty response on every call.
 */
package cn.telvebex.gamecommunity.response;

import cn.telvebex.gamecommunity.resource.Resource;
import cn.telvebex.gamecommunity.resource.ResourceClass;

class GameResourceType extends ResourceClass{
	
	GameResourceType(Class type, String name) {
		super(type,name);
	}

	@Override
	public Resource factory() {
		return new GameResponse();
	}
	
}
