/*
 * Describes a response resource named "achievementRankingResponse" that carries a list of User
 * entries. Its descriptor pairs a factory for blank instances with one array attribute, "users",
 * whose get and set read and write the userList field directly.
 */
package cn.telvebex.gamecommunity.response;

import cn.telvebex.gamecommunity.attribute.ArrayAttribute;
import cn.telvebex.gamecommunity.resource.Resource;
import cn.telvebex.gamecommunity.resource.ResourceClass;
import cn.telvebex.gamecommunity.resource.User;

import java.util.List;

public class AchievementLeaderboardResponse extends ListResponse {

    List userList;

    public static ResourceClass getResourceClass() {
        ResourceClass rc = new ResourceClass(
                AchievementLeaderboardResponse.class, "achievementRankingResponse") {

            @Override
            public Resource factory() {
                return new AchievementLeaderboardResponse();
            }

        };

        // The map key "users" is independent of the field name. A get on a freshly built instance
        // yields null until set or setUserList runs.
        rc.getAttributes().put("users", new ArrayAttribute(User.class) {

            @Override
            public List get(Resource resource) {
                return ((AchievementLeaderboardResponse) resource).userList;
            }

            @Override
            public void set(Resource resource, List values) {
                ((AchievementLeaderboardResponse) resource).userList = values;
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
