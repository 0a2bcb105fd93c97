/*
 * Represents a paged list of User resources under the name "completeMedalUsersResponse".
 * getResourceClass's factory makes an empty instance, and the "users" array attribute, paired with
 * the User class, maps onto userList.
 */
package cn.telvebex.gamecommunity.response;

import cn.telvebex.gamecommunity.attribute.ArrayAttribute;
import cn.telvebex.gamecommunity.resource.Resource;
import cn.telvebex.gamecommunity.resource.ResourceClass;
import cn.telvebex.gamecommunity.resource.User;

import java.util.List;

public class MedalPlayerResponse extends ListResponse {

    /**
     * Stays null until the "users" attribute or setUserList assigns it, and neither of them copies
     * the list.
     */
    List userList;

    public static ResourceClass getResourceClass() {
        ResourceClass rc = new ResourceClass(MedalPlayerResponse.class, "completeMedalUsersResponse") {
            public Resource factory() {
                return new MedalPlayerResponse();
            }
        };
        rc.getAttributes().put("users", new ArrayAttribute(User.class) {
            public List get(Resource resource) {
                return ((MedalPlayerResponse) resource).userList;
            }

            public void set(Resource resource, List list) {
                ((MedalPlayerResponse) resource).userList = list;
            }
        });
        return rc;
    }

    public List getUserList() {
        return userList;
    }

    public void setUserList(List userList) {
        this.userList = userList;
    }

}
