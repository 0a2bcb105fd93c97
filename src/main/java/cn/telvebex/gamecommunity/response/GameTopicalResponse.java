/*
 * Carries one Topical for a themed game recommendation. It builds a ResourceClass that maps the
 * topical key onto it through GameTopicalAttribute.
 */
package cn.telvebex.gamecommunity.response;

import cn.telvebex.gamecommunity.resource.ResourceClass;
import cn.telvebex.gamecommunity.resource.Topical;

/**
 * 主题游戏推荐结果
 * 
 */
public class GameTopicalResponse extends Response{
	
	Topical topical;

	public static ResourceClass getResourceClass(){
		// The resource name is topicalList, the same string that GameTopicalListResponse uses as
		// an attribute key.
		ResourceClass rc=new GameTopicalResourceType(GameTopicalResponse.class, "topicalList");
		rc.getAttributes().put("topical", new GameTopicalAttribute(Topical.class));
		return rc;
	}

	/**
	 * 游戏主题
	 * @return
	 */
	public Topical getTopical() {
		return topical;
	}

	public void setTopical(Topical topical) {
		this.topical = topical;
	}

}
