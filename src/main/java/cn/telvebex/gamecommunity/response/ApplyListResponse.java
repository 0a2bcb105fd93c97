/*
 * Describes the "applyListResponse" resource, a list response whose User entries live in userList.
 * getResourceClass pairs a factory for blank instances with an array attribute that exposes that
 * field.
 */
package cn.telvebex.gamecommunity.response;

import cn.telvebex.gamecommunity.attribute.ArrayAttribute;
import cn.telvebex.gamecommunity.resource.Resource;
import cn.telvebex.gamecommunity.resource.ResourceClass;
import cn.telvebex.gamecommunity.resource.User;

import java.util.List;

public class ApplyListResponse extends ListResponse {

    /**
     * Null until it is filled through setUserList or the attribute's set.
     */
    List userList;

    public static ResourceClass getResourceClass() {
        ResourceClass rc = new ResourceClass(ApplyListResponse.class,
                "applyListResponse") {
            @Override
            public Resource factory() {
                return new ApplyListResponse();
            }
        };

        // The attribute is registered under "applyList" rather than "users", though it still holds
        // User elements in userList.
        rc.getAttributes().put("applyList", new ArrayAttribute(User.class) {
            @Override
            public List get(Resource resource) {
                return ((ApplyListResponse) resource).userList;
            }

            @Override
            public void set(Resource resource, List values) {
                ((ApplyListResponse) resource).userList = values;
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
