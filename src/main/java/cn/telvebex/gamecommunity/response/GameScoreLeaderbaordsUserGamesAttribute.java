/*
 * Array attribute bound to the mUserGames field of a GameScoreLeaderbaordsResponse, registered
 * under the userGames key. get returns the stored list and set replaces it.
 */
package cn.telvebex.gamecommunity.response;

import cn.telvebex.gamecommunity.attribute.ArrayAttribute;
import cn.telvebex.gamecommunity.resource.Resource;

import java.util.List;

class GameScoreLeaderbaordsUserGamesAttribute extends ArrayAttribute{

	GameScoreLeaderbaordsUserGamesAttribute(Class type) {
		super(type);
	}
	
	@Override
	public List get(Resource resource) {
		// The list reference is returned directly, and a resource of any other type throws
		// ClassCastException.
		return ((GameScoreLeaderbaordsResponse)resource).mUserGames;
	}

	@Override
	public void set(Resource resource, List list) {
		((GameScoreLeaderbaordsResponse)resource).mUserGames=list;
	}

}
