/*
 * Holds a list of users. It builds a ResourceClass whose users attribute, typed with User, reads
 * and writes that list through GameUserUsersAttribute.
 */
package cn.telvebex.gamecommunity.response;

import cn.telvebex.gamecommunity.resource.ResourceClass;
import cn.telvebex.gamecommunity.resource.User;

import java.util.List;

public class GameUserResponse extends ListResponse {

	/**
	 * This field is package-private so GameUserUsersAttribute can assign it directly. It is null
	 * until it is set.
	 */
	List userList;
	
	public static ResourceClass getResourceClass(){
		ResourceClass rc=new GameUserResourceType(GameUserResponse.class, "gameUserResponse");
		rc.getAttributes().put("users", new GameUserUsersAttribute(User.class));
		return rc;
	}
	
	/**
	 * 用户列表
	 * @return
	 */
	public List getUserList() {
		return userList;
	}

	public void setUserList(List userList) {
		this.userList = userList;
	}

}
