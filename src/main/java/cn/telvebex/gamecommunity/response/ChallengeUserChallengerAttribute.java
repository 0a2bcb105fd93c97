/*
 * Nested attribute that gets and sets the challenge field of a ChallengeUserResponse, which
 * registers it under the challenger key.
 */
package cn.telvebex.gamecommunity.response;

import cn.telvebex.gamecommunity.attribute.NestedAttribute;
import cn.telvebex.gamecommunity.resource.Challenge;
import cn.telvebex.gamecommunity.resource.Resource;

class ChallengeUserChallengerAttribute extends NestedAttribute{

	ChallengeUserChallengerAttribute(Class type) {
		super(type);
	}
	
	@Override
	public Resource get(Resource resource) {
		// The cast throws ClassCastException for any other resource type, and a null resource
		// fails when the field is read.
		return ((ChallengeUserResponse)resource).challenge;
	}
	@Override
	public void set(Resource resource, Resource value) {
		((ChallengeUserResponse)resource).challenge=(Challenge) value;
	}

}
