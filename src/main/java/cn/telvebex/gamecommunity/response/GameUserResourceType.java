/*
 * Resource type for GameUserResponse, whose factory returns a new, empty response on every call.
 */
package cn.telvebex.gamecommunity.response;

import cn.telvebex.gamecommunity.resource.Resource;
import cn.telvebex.gamecommunity.resource.ResourceClass;

class GameUserResourceType extends ResourceClass{

	GameUserResourceType(Class type, String name) {
		super(type, name);
	}

	@Override
	public Resource factory() {
		return new GameUserResponse();
	}

}
