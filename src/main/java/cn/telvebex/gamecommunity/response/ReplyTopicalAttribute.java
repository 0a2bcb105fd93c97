/*
 * Nested attribute for the single ReplyTopical held by a ReplyTopicalResponse; get returns that
 * field and set replaces it.
 */
package cn.telvebex.gamecommunity.response;

import cn.telvebex.gamecommunity.attribute.NestedAttribute;
import cn.telvebex.gamecommunity.resource.ReplyTopical;
import cn.telvebex.gamecommunity.resource.Resource;

class ReplyTopicalAttribute extends NestedAttribute{

	ReplyTopicalAttribute(Class type) {
		super(type);
	}
	
	@Override
    public Resource get(Resource res) {
        return ((ReplyTopicalResponse) res).replyTopical;
    }

    /**
     * Both the resource and the value are downcast, so a resource or value of another type throws
     * ClassCastException.
     */
    @Override
    public void set(Resource res, Resource value){
        ((ReplyTopicalResponse) res).replyTopical = (ReplyTopical) value;
    }	
}
