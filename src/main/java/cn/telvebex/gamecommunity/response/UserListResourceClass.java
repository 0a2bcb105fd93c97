/*
 * Resource class for UserListResponse; the factory returns a fresh, empty instance each time.
 */
package cn.telvebex.gamecommunity.response;

import cn.telvebex.gamecommunity.resource.Resource;
import cn.telvebex.gamecommunity.resource.ResourceClass;

class UserListResourceClass extends ResourceClass {

	UserListResourceClass(Class clazz, String name) {
		super(clazz, name);
	}

	@Override
	public Resource factory() {
		return new UserListResponse();
	}

}
