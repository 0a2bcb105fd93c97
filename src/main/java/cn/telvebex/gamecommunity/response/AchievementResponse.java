/*
 * Wraps a single Achievement in a response resource named "achievementResponse". The descriptor's
 * factory yields empty instances, and its "achievement" nested attribute moves one Achievement in
 * and out of the achievement field.
 */
package cn.telvebex.gamecommunity.response;

import cn.telvebex.gamecommunity.attribute.NestedAttribute;
import cn.telvebex.gamecommunity.resource.Achievement;
import cn.telvebex.gamecommunity.resource.Resource;
import cn.telvebex.gamecommunity.resource.ResourceClass;

public class AchievementResponse extends Response {

    Achievement achievement;

    public static ResourceClass getResourceClass() {
        ResourceClass rc = new ResourceClass(AchievementResponse.class, "achievementResponse") {

            @Override
            public Resource factory() {
                return new AchievementResponse();
            }
        };

        rc.getAttributes().put("achievement", new NestedAttribute(Achievement.class) {
            @Override
            public Resource get(Resource resource) {
                return ((AchievementResponse) resource).achievement;
            }

            // set casts the nested resource to Achievement, so passing any other Resource subtype
            // throws ClassCastException. A null passes the cast and clears the field.
            @Override
            public void set(Resource source, Resource nestedResource) {
                ((AchievementResponse) source).achievement = (Achievement) nestedResource;
            }
        });

        return rc;
    }

    public Achievement getAchievement() {
        return achievement;
    }

    public void setAchievement(Achievement achievement) {
        this.achievement = achievement;
    }
}
