/*
 * Defines the "challengeHistoryResponse" resource, a list response that holds Challenge entries.
 * The descriptor's factory yields blank instances, and one array attribute reads and writes the
 * challenges field.
 */
package cn.telvebex.gamecommunity.response;

import cn.telvebex.gamecommunity.attribute.ArrayAttribute;
import cn.telvebex.gamecommunity.resource.Challenge;
import cn.telvebex.gamecommunity.resource.Resource;
import cn.telvebex.gamecommunity.resource.ResourceClass;

import java.util.List;

public class ChallengeHistoryResponse extends ListResponse {

    /**
     * Null until it is set.
     */
    List challenges;

    public static ResourceClass getResourceClass() {
        ResourceClass rc = new ResourceClass(ChallengeHistoryResponse.class,
                "challengeHistoryResponse") {
            @Override
            public Resource factory() {
                return new ChallengeHistoryResponse();
            }
        };

        // The key is "challengers", while the field and accessors say challenges.
        // ChallengeListResponse registers the same key and element type, so the two differ only in
        // type name.
        rc.getAttributes().put("challengers", new ArrayAttribute(Challenge.class) {
            @Override
            public List get(Resource resource) {
                return ((ChallengeHistoryResponse) resource).challenges;
            }

            @Override
            public void set(Resource resource, List values) {
                ((ChallengeHistoryResponse) resource).challenges = values;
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
