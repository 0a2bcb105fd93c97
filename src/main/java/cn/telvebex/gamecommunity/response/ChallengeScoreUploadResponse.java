/*
 * Describes the "uploadChallengeScoreResponse" resource, which holds a single Challenge. Its
 * descriptor pairs a factory for blank instances with a "challenge" nested attribute bound to
 * mChallenge.
 */
package cn.telvebex.gamecommunity.response;

import cn.telvebex.gamecommunity.attribute.NestedAttribute;
import cn.telvebex.gamecommunity.resource.Challenge;
import cn.telvebex.gamecommunity.resource.Resource;
import cn.telvebex.gamecommunity.resource.ResourceClass;

public class ChallengeScoreUploadResponse extends Response {

    Challenge mChallenge;

    public static ResourceClass getResourceClass() {
        ResourceClass rc = new ResourceClass(
                ChallengeScoreUploadResponse.class, "uploadChallengeScoreResponse") {
            @Override
            public Resource factory() {
                return new ChallengeScoreUploadResponse();
            }
        };

        // The key here is "challenge", singular, whereas ChallengeResponse uses "challenger" for
        // the same Challenge type.
        rc.getAttributes().put("challenge", new NestedAttribute(Challenge.class) {
            @Override
            public Resource get(Resource resource) {
                return ((ChallengeScoreUploadResponse) resource).mChallenge;
            }

            // set casts to Challenge, so a different Resource subtype throws ClassCastException.
            // get returns the stored reference unchanged.
            @Override
            public void set(Resource source, Resource nestedResource) {
                ((ChallengeScoreUploadResponse) source).mChallenge = (Challenge) nestedResource;
            }
        });

        return rc;
    }

    public Challenge getChallenge() {
        return mChallenge;
    }

    public void setChallenge(Challenge challenge) {
        mChallenge = challenge;
    }
}
