/*
 * List response that pairs a list of reply topicals with the Topical they belong to.
 * getResourceClass registers two attributes: the list under "replyTopicals" and the single topical
 * under "topical".
 */
package cn.telvebex.gamecommunity.response;

import cn.telvebex.gamecommunity.resource.ReplyTopical;
import cn.telvebex.gamecommunity.resource.ResourceClass;
import cn.telvebex.gamecommunity.resource.Topical;

import java.util.List;

public class ReplyTopicalListResponse extends ListResponse {

	List replyTopicals;
	/**
	 * Accessed by TopicalAttribute through the registered name "topical", even though the field
	 * itself is named mTopical.
	 */
	Topical mTopical;

	public static ResourceClass getResourceClass() {
		// 定义抽象资源
		ResourceClass rc = new ReplyTopicalListResourceClass(ReplyTopicalListResponse.class,
				"replyTopicalListResponse");
		// 定义属性
		rc.getAttributes().put("replyTopicals", new ReplyTopicalsAttribute(ReplyTopical.class));
		// The list and the topical are mapped separately, so either one can be set while the other
		// stays null.
		rc.getAttributes().put("topical", new TopicalAttribute(Topical.class));

		return rc;
	}

	public List getReplyTopicalList() {
		return replyTopicals;
	}
	
	public Topical getTopical(){
		return mTopical;
	}

	public void setReplyTopicalList(List replyTopicals) {
		this.replyTopicals = replyTopicals;
	}
	
	public void setTopical(Topical topical){
		this.mTopical = topical;
	}

}
