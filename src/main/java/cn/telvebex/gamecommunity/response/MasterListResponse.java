/*
 * Represents a paged list of User resources under the name "masterListResponse".
 * getResourceClass's factory creates an empty instance, and the "masterList" array attribute reads
 * and writes userList, so the attribute key and the field name differ.
 */
package cn.telvebex.gamecommunity.response;

import cn.telvebex.gamecommunity.attribute.ArrayAttribute;
import cn.telvebex.gamecommunity.resource.Resource;
import cn.telvebex.gamecommunity.resource.ResourceClass;
import cn.telvebex.gamecommunity.resource.User;

import java.util.List;

public class MasterListResponse extends ListResponse {

    List userList;

    public static ResourceClass getResourceClass() {
        ResourceClass rc = new ResourceClass(MasterListResponse.class, "masterListResponse") {
            public Resource factory() {
                return new MasterListResponse();
            }
        };
        rc.getAttributes().put("masterList", new ArrayAttribute(User.class) {
            public List get(Resource resource) {
                return ((MasterListResponse) resource).userList;
            }

            // Replaces userList with the given reference, which getUserList then returns
            // unchanged.
            public void set(Resource resource, List list) {
                ((MasterListResponse) resource).userList = list;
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
