/*
 * Tells how an achievement list response is built and filled. getResourceClass returns a
 * descriptor named "achievementListResponse" whose factory creates empty instances. Its single
 * "achievements" array attribute, typed to Achievement, keeps its list in achievementList.
 */
package cn.telvebex.gamecommunity.response;

import cn.telvebex.gamecommunity.attribute.ArrayAttribute;
import cn.telvebex.gamecommunity.resource.Achievement;
import cn.telvebex.gamecommunity.resource.Resource;
import cn.telvebex.gamecommunity.resource.ResourceClass;

import java.util.List;

public class AchievementListResponse extends ListResponse {

    /**
     * Stays null until setAchievementList or the attribute's set assigns it.
     */
    List achievementList;

    public static ResourceClass getResourceClass() {
        ResourceClass rc = new ResourceClass(
                AchievementListResponse.class, "achievementListResponse") {

            @Override
            public Resource factory() {
                return new AchievementListResponse();
            }

        };

        // The element class given to ArrayAttribute is Achievement. The setter stores the list
        // reference as it is, with no copy or null check.
        rc.getAttributes().put("achievements", new ArrayAttribute(Achievement.class) {

            @Override
            public List get(Resource resource) {
                return ((AchievementListResponse) resource).achievementList;
            }

            @Override
            public void set(Resource resource, List values) {
                ((AchievementListResponse) resource).achievementList = values;
            }
        });

        return rc;
    }

    public List getAchievementList() {
        return achievementList;
    }

    public void setAchievementList(List achievements) {
        this.achievementList = achievements;
    }
}
