/*
 * Wraps one Challenge in the "challengerResponse" resource. The descriptor's factory creates blank
 * instances, and a nested attribute named "challenger" reads and writes the challenge field.
 */
package cn.telvebex.gamecommunity.response;

import cn.telvebex.gamecommunity.attribute.NestedAttribute;
import cn.telvebex.gamecommunity.resource.Challenge;
import cn.telvebex.gamecommunity.resource.Resource;
import cn.telvebex.gamecommunity.resource.ResourceClass;

public class ChallengeResponse extends Response {

    /**
     * Null until it is assigned through setChallenge or the nested attribute.
     */
    Challenge challenge;

    public static ResourceClass getResourceClass() {
        ResourceClass rc = new ResourceClass(ChallengeResponse.class, "challengerResponse") {

            @Override
            public Resource factory() {
                return new ChallengeResponse();
            }
        };

        rc.getAttributes().put("challenger", new NestedAttribute(Challenge.class) {
            @Override
            public Resource get(Resource resource) {
                return ((ChallengeResponse) resource).challenge;
            }

            // The incoming nested resource is cast to Challenge, so any other Resource type fails
            // with ClassCastException. A null simply clears the field.
            @Override
            public void set(Resource source, Resource nestedResource) {
                ((ChallengeResponse) source).challenge = (Challenge) nestedResource;
            }
        });

        return rc;
    }

    public Challenge getChallenge() {
        return challenge;
    }

    public void setChallenge(Challenge challenge) {
        this.challenge = challenge;
    }
}
