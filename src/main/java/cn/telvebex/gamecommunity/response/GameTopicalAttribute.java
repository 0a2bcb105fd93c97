/*
 * Nested attribute that reads and writes the topical field of a GameTopicalResponse under the
 * topical key.
 */
package cn.telvebex.gamecommunity.response;

import cn.telvebex.gamecommunity.attribute.NestedAttribute;
import cn.telvebex.gamecommunity.resource.Resource;
import cn.telvebex.gamecommunity.resource.Topical;

class GameTopicalAttribute extends NestedAttribute{

	GameTopicalAttribute(Class type) {
		super(type);
	}
	
	@Override
	public Resource get(Resource resource) {
		return ((GameTopicalResponse)resource).topical;
	}
	/**
	 * The value is cast to Topical, so a resource of any other type throws ClassCastException,
	 * while null clears the field.
	 */
	@Override
	public void set(Resource resource, Resource value) {
		((GameTopicalResponse)resource).topical=(Topical) value;
	}

}
