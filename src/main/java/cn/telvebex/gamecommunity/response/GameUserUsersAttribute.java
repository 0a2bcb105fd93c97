/*
 * Array attribute bound to the userList field of a GameUserResponse. get returns the stored list
 * and set replaces it.
 */
package cn.telvebex.gamecommunity.response;

import cn.telvebex.gamecommunity.attribute.ArrayAttribute;
import cn.telvebex.gamecommunity.resource.Resource;

import java.util.List;

class GameUserUsersAttribute extends ArrayAttribute{

	GameUserUsersAttribute(Class type) {
		super(type);
	}

	@Override
	public List get(Resource resource) {
		// Passing any other resource type throws ClassCastException.
		return ((GameUserResponse)resource).userList;
	}

	@Override
	public void set(Resource resource, List list) {
		((GameUserResponse)resource).userList=list;
	}

}
