/*
 * Describes ChallengeSituationResponse to the resource layer: it passes the class and name up to
 * ResourceClass, and its factory returns a new, empty response on every call.
 */
package cn.telvebex.gamecommunity.response;

import cn.telvebex.gamecommunity.resource.Resource;
import cn.telvebex.gamecommunity.resource.ResourceClass;

class ChallengeSituationResourceType extends ResourceClass{
	
	ChallengeSituationResourceType(Class type, String name) {
		super(type,name);
	}

	@Override
	public Resource factory() {
		return new ChallengeSituationResponse();
	}
	
}
