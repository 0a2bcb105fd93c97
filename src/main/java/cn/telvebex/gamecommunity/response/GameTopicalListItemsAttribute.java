/*
 * Array attribute bound to the topicalList field of a GameTopicalListResponse. get returns the
 * stored list and set replaces it.
 */
package cn.telvebex.gamecommunity.response;

import cn.telvebex.gamecommunity.attribute.ArrayAttribute;
import cn.telvebex.gamecommunity.resource.Resource;

import java.util.List;

class GameTopicalListItemsAttribute extends ArrayAttribute{

	GameTopicalListItemsAttribute(Class type) {
		super(type);
	}
	
	@Override
	public List get(Resource resource) {
		// The stored list itself is returned, and casting any other resource type throws
		// ClassCastException.
		return ((GameTopicalListResponse)resource).topicalList;
	}

	@Override
	public void set(Resource resource, List list) {
		((GameTopicalListResponse)resource).topicalList=list;
	}

}
