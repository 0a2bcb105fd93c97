/*
 * Array attribute bound to the mGameUsers list of a ChallengeSituationResponse. get returns that
 * list and set replaces it.
 */
package cn.telvebex.gamecommunity.response;

import cn.telvebex.gamecommunity.attribute.ArrayAttribute;
import cn.telvebex.gamecommunity.resource.Resource;

import java.util.List;

class ChallengeUsersAttribute extends ArrayAttribute{
	
	ChallengeUsersAttribute(Class type) {
		super(type);
	}
	
	@Override
	public List get(Resource resource) {
		// The stored list itself is returned, not a copy, so changes to it show in the response.
		return ((ChallengeSituationResponse)resource).mGameUsers;
	}
	@Override
	public void set(Resource resource, List list) {
		((ChallengeSituationResponse)resource).mGameUsers=list;
	}

}
