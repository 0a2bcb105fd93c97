/*
 * Resource class for ReplyTopicalListResponse; each factory call returns a new, empty response
 * instance with no fields set.
 */
package cn.telvebex.gamecommunity.response;

import cn.telvebex.gamecommunity.resource.Resource;
import cn.telvebex.gamecommunity.resource.ResourceClass;

class ReplyTopicalListResourceClass extends ResourceClass {

	ReplyTopicalListResourceClass(Class clazz, String name) {
		super(clazz, name);
	}

	@Override
	public Resource factory() {
		return new ReplyTopicalListResponse();
	}

}
