/*
 * Array attribute bound to the gameList field of a ContentNestedResponse, which registers it under
 * contentsNestings. get returns the stored list and set overwrites it.
 */
package cn.telvebex.gamecommunity.response;

import cn.telvebex.gamecommunity.attribute.ArrayAttribute;
import cn.telvebex.gamecommunity.resource.Resource;

import java.util.List;

class ContentNestedItemsAttribute extends ArrayAttribute{

	ContentNestedItemsAttribute(Class type) {
		super(type);
	}
	
	@Override
	public List get(Resource resource) {
		// The cast throws ClassCastException when the resource is any other type.
		return ((ContentNestedResponse)resource).gameList;
	}

	@Override
	public void set(Resource resource, List list) {
		((ContentNestedResponse)resource).gameList=list;
	}

}
