/*
 * Array attribute for ReplyTopicalListResponse.replyTopicals; get and set pass the list reference
 * through unchanged.
 */
package cn.telvebex.gamecommunity.response;

import cn.telvebex.gamecommunity.attribute.ArrayAttribute;
import cn.telvebex.gamecommunity.resource.Resource;

import java.util.List;

class ReplyTopicalsAttribute extends ArrayAttribute {

	ReplyTopicalsAttribute(Class type) {
		super(type);
	}

	@Override
	public List get(Resource resource) {
		// Throws ClassCastException if the resource is not a ReplyTopicalListResponse.
		return ((ReplyTopicalListResponse)resource).replyTopicals;
	}

	@Override
	public void set(Resource resource, List list) {
		((ReplyTopicalListResponse)resource).replyTopicals = list;
	}

}
