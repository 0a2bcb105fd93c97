/*
 * Nested attribute that maps the "topical" key to ReplyTopicalListResponse.mTopical, casting the
 * resource on get and set.
 */
package cn.telvebex.gamecommunity.response;

import cn.telvebex.gamecommunity.attribute.NestedAttribute;
import cn.telvebex.gamecommunity.resource.Resource;
import cn.telvebex.gamecommunity.resource.Topical;

class TopicalAttribute extends NestedAttribute{
	
	TopicalAttribute(Class type) {
		super(type);
	}
	
	@Override
    public Resource get(Resource res) {
        return ((ReplyTopicalListResponse) res).mTopical;
    }

    /**
     * The value is cast to Topical, so a nested resource of any other type throws
     * ClassCastException.
     */
    @Override
    public void set(Resource res, Resource value){
        ((ReplyTopicalListResponse) res).mTopical = (Topical) value;
    }	
}
