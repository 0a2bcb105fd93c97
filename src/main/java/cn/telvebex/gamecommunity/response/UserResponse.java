/*
 * Response that wraps a single User, registered under the key "user" through UserAttribute.
 */
package cn.telvebex.gamecommunity.response;

import cn.telvebex.gamecommunity.resource.ResourceClass;
import cn.telvebex.gamecommunity.resource.User;

public class UserResponse extends Response {

	User user;

	/**
	 * Builds a new resource class named "userResponse" on each call; nothing here caches it.
	 */
	public static ResourceClass getResourceClass() {
		ResourceClass rc = new UserResourceClass(UserResponse.class, "userResponse");
		rc.getAttributes().put("user", new UserAttribute(User.class));
		return rc;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

}
