/*
 * Resource class for MovementListResponse; its factory returns a new, empty response on every
 * call, with no fields set.
 */
package cn.telvebex.gamecommunity.response;

import cn.telvebex.gamecommunity.resource.Resource;
import cn.telvebex.gamecommunity.resource.ResourceClass;

class MovementListResourceClass extends ResourceClass {

	MovementListResourceClass(Class clazz, String name) {
		super(clazz, name);
	}

	@Override
	public Resource factory() {
		return new MovementListResponse();
	}

}
