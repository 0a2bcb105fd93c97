/*
 * Describes the "challengerListResponse" resource, a list response whose Challenge entries are
 * kept in challenges. They are exposed through a "challengers" array attribute as well as ordinary
 * getter and setter methods.
 */
package cn.telvebex.gamecommunity.response;

import cn.telvebex.gamecommunity.attribute.ArrayAttribute;
import cn.telvebex.gamecommunity.resource.Challenge;
import cn.telvebex.gamecommunity.resource.Resource;
import cn.telvebex.gamecommunity.resource.ResourceClass;

import java.util.List;

public class ChallengeListResponse extends ListResponse {

    List challenges;

    public static ResourceClass getResourceClass() {
        // A new descriptor is created on each call, each with its own anonymous factory that
        // returns a fresh ChallengeListResponse.
        ResourceClass rc = new ResourceClass(ChallengeListResponse.class,
                "challengerListResponse") {
            @Override
            public Resource factory() {
                return new ChallengeListResponse();
            }
        };

        rc.getAttributes().put("challengers", new ArrayAttribute(Challenge.class) {
            @Override
            public List get(Resource resource) {
                // Hands back the field's list itself rather than a copy.
                return ((ChallengeListResponse) resource).challenges;
            }

            @Override
            public void set(Resource resource, List values) {
                ((ChallengeListResponse) resource).challenges = values;
            }
        });

        return rc;
    }

    public List getChallenges() {
        return challenges;
    }

    public void setChallenges(List challenges) {
        this.challenges = challenges;
    }
}
