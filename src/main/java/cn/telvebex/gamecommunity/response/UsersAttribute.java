/*
 * Array attribute for UserListResponse.userList; get returns the stored list and set replaces it
 * by reference.
 */
package cn.telvebex.gamecommunity.response;

import cn.telvebex.gamecommunity.attribute.ArrayAttribute;
import cn.telvebex.gamecommunity.resource.Resource;

import java.util.List;

class UsersAttribute extends ArrayAttribute {

	UsersAttribute(Class type) {
		super(type);
	}

	@Override
	public List get(Resource resource) {
		// Throws ClassCastException if the resource is not a UserListResponse.
		return ((UserListResponse)resource).userList;
	}

	@Override
	public void set(Resource resource, List list) {
		((UserListResponse)resource).userList = list;
	}

}
