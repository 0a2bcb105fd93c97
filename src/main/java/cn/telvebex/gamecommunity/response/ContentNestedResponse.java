/*
 * Holds the menu list returned by a channel content query. It builds a ResourceClass that links
 * the contentsNestings key to the gameList field through ContentNestedItemsAttribute.
 */
package cn.telvebex.gamecommunity.response;

import cn.telvebex.gamecommunity.resource.Game;
import cn.telvebex.gamecommunity.resource.ResourceClass;

import java.util.List;

/** 
* 类说明：查询频道内容menu请求响应
*/ 
public class ContentNestedResponse extends ListResponse {

	/** 
	*gameList:menu栏目
	 */ 
	 List gameList;
	 
	 public static ResourceClass getResourceClass(){
			// The resource name and the key differ from the field name gameList. The attribute
			// class is what connects them.
			ResourceClass rc=new ContentNestedResourceType(ContentNestedResponse.class, "contentsNestingListResponse");
			rc.getAttributes().put("contentsNestings", new ContentNestedItemsAttribute(Game.class));
			return rc;
		}
	 
	 public List getGameList() {
		return gameList;
	}
	 
	 public void setGameList(List gameList) {
		this.gameList = gameList;
	}

}
