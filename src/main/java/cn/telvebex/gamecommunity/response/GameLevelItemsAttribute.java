/*
 * Array attribute bound to the mGameLevels list of a GameLevelResponse. get returns the stored
 * list and set replaces it.
 */
package cn.telvebex.gamecommunity.response;

import cn.telvebex.gamecommunity.attribute.ArrayAttribute;
import cn.telvebex.gamecommunity.resource.Resource;

import java.util.List;

class GameLevelItemsAttribute extends ArrayAttribute{

	GameLevelItemsAttribute(Class type) {
		super(type);
	}
	
	@Override
	public List get(Resource resource) {
		// Passing a resource that is not a GameLevelResponse throws ClassCastException.
		return ((GameLevelResponse)resource).mGameLevels;
	}

	@Override
	public void set(Resource resource, List list) {
		((GameLevelResponse)resource).mGameLevels=list;
	}

}
