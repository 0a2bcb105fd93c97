/*
 * Defines the response resource named "completeAchievementUsersResponse", which holds User entries
 * in userList. Its descriptor combines a factory for empty instances with a "users" array
 * attribute that reads and writes that field.
 */
package cn.telvebex.gamecommunity.response;

import cn.telvebex.gamecommunity.attribute.ArrayAttribute;
import cn.telvebex.gamecommunity.resource.Resource;
import cn.telvebex.gamecommunity.resource.ResourceClass;
import cn.telvebex.gamecommunity.resource.User;

import java.util.List;

public class AchievementPlayerResponse extends ListResponse {

    List userList;

    public static ResourceClass getResourceClass() {
        // Each call builds a new descriptor with its own anonymous factory, so separate calls
        // return separate ResourceClass objects.
        ResourceClass rc = new ResourceClass(AchievementPlayerResponse.class, "completeAchievementUsersResponse") {
            @Override
            public Resource factory() {
                return new AchievementPlayerResponse();
            }
        };

        rc.getAttributes().put("users", new ArrayAttribute(User.class) {
            @Override
            public List get(Resource resource) {
                // Returns the stored list itself, so edits made through it change this response.
                return ((AchievementPlayerResponse) resource).userList;
            }
            @Override
            public void set(Resource resource, List values) {
                ((AchievementPlayerResponse) resource).userList = values;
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
