/*
 * Resource class for ReplyTopicalResponse; its factory returns a fresh, empty response on every
 * call.
 */
package cn.telvebex.gamecommunity.response;

import cn.telvebex.gamecommunity.resource.Resource;
import cn.telvebex.gamecommunity.resource.ResourceClass;

class ReplyTopicalResourceClass extends ResourceClass{
	ReplyTopicalResourceClass(Class clazz, String name) {
		super(clazz, name);
	}
	@Override
	public Resource factory() {
		return new ReplyTopicalResponse();
	}

}
