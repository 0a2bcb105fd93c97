/*
 * Response that wraps one ReplyTopical. getResourceClass registers it through
 * ReplyTopicalAttribute under the key "replyTopical".
 */
package cn.telvebex.gamecommunity.response;

import cn.telvebex.gamecommunity.resource.ReplyTopical;
import cn.telvebex.gamecommunity.resource.ResourceClass;

public class ReplyTopicalResponse extends Response {

	ReplyTopical replyTopical;

	public static ResourceClass getResourceClass() {
		// The resource class is named "replyTopicals", plural, while its only attribute key is the
		// singular "replyTopical".
		ResourceClass rc = new ReplyTopicalResourceClass(ReplyTopicalResponse.class, "replyTopicals");
		rc.getAttributes().put("replyTopical", new ReplyTopicalAttribute(ReplyTopical.class));
		return rc;
	}

	public ReplyTopical getReplyTopical() {
		return replyTopical;
	}

	public void setReplyTopical(ReplyTopical replyTopical) {
		this.replyTopical = replyTopical;
	}

}
