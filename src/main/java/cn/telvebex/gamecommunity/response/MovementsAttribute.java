/*
 * Array attribute bound to MovementListResponse.movementList; get and set pass the list reference
 * straight through without copying.
 */
package cn.telvebex.gamecommunity.response;

import cn.telvebex.gamecommunity.attribute.ArrayAttribute;
import cn.telvebex.gamecommunity.resource.Resource;

import java.util.List;

class MovementsAttribute extends ArrayAttribute {

	MovementsAttribute(Class type) {
		super(type);
	}

	@Override
	public List get(Resource resource) {
		// Throws ClassCastException if the resource is not a MovementListResponse.
		return ((MovementListResponse)resource).movementList;
	}

	@Override
	public void set(Resource resource, List list) {
		((MovementListResponse)resource).movementList = list;
	}

}
