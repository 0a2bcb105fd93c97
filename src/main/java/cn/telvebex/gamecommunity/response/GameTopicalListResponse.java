/*
 * Holds a list of themed game topics. It builds a ResourceClass whose topicalList attribute, typed
 * with Topical, reads and writes that list.
 */
package cn.telvebex.gamecommunity.response;

import cn.telvebex.gamecommunity.resource.ResourceClass;
import cn.telvebex.gamecommunity.resource.Topical;

import java.util.List;

/**
 * 主题游戏列表及详情
 * 
 */
public class GameTopicalListResponse extends ListResponse{
	
	/**
	 * This field is package-private so GameTopicalListItemsAttribute can access it. It stays null
	 * until it is set.
	 */
	List topicalList;

	public static ResourceClass getResourceClass(){
		ResourceClass rc=new GameTopicalListResourceType(GameTopicalListResponse.class, "gameTopicalListResponse");
		rc.getAttributes().put("topicalList", new GameTopicalListItemsAttribute(Topical.class));
		return rc;
	}
	
	/**
	 * 主题游戏列表
	 * @return
	 */
	public List getTopicalList() {
		return topicalList;
	}

	public void setTopicalList(List topicalList) {
		this.topicalList = topicalList;
	}

}
