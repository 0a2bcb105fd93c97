/*
 * List response that holds a list of users. getResourceClass registers it under "users" through
 * UsersAttribute, with User as the element type.
 */
package cn.telvebex.gamecommunity.response;

import cn.telvebex.gamecommunity.resource.ResourceClass;
import cn.telvebex.gamecommunity.resource.User;

import java.util.List;

public class UserListResponse extends ListResponse {

    /**
     * Package-private so UsersAttribute can read and write it directly; the accessors share the
     * same reference.
     */
    List userList;

    public static ResourceClass getResourceClass() {
        // 定义抽象资源
        ResourceClass rc = new UserListResourceClass(UserListResponse.class, "userListResponse");
        // 定义属性
        rc.getAttributes().put("users", new UsersAttribute(User.class));

        return rc;
    }

    public List getUserList() {
        return userList;
    }

    public void setUserList(List userList) {
        this.userList = userList;
    }

}
