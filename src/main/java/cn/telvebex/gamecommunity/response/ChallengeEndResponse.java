/*
 * Supplies the descriptor for the "endChallengeResponse" resource, which adds no attributes of its
 * own. Its factory only creates blank ChallengeEndResponse instances.
 */
package cn.telvebex.gamecommunity.response;

import cn.telvebex.gamecommunity.resource.Resource;
import cn.telvebex.gamecommunity.resource.ResourceClass;

public class ChallengeEndResponse extends Response {

    public static ResourceClass getResourceClass() {
        return new ResourceClass(
                ChallengeEndResponse.class, "endChallengeResponse") {
            @Override
            public Resource factory() {
                return new ChallengeEndResponse();
            }
        };
    }
}
