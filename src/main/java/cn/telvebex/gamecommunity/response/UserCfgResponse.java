/*
 * List response that carries a user's config entries. getResourceClass registers them under
 * "cfgDetailsList", and CfgDetailsListAttribute reads and writes them with Config as the element
 * type.
 */
package cn.telvebex.gamecommunity.response;

import cn.telvebex.gamecommunity.resource.Config;
import cn.telvebex.gamecommunity.resource.ResourceClass;

import java.util.List;

public class UserCfgResponse extends ListResponse {
	
	/**
	 * Package-private so CfgDetailsListAttribute can reach it; getCfgList and setCfgList work on
	 * this same reference.
	 */
	List mCfgList;

	public static ResourceClass getResourceClass() {
        // 定义抽象资源
        ResourceClass rc = new UserCfgResourceClass(UserCfgResponse.class, "userCfgDetailsResponse");
        // 定义属性
        rc.getAttributes().put("cfgDetailsList", new CfgDetailsListAttribute(Config.class));
        return rc;
    }

	public List getCfgList() {
		return mCfgList;
	}

	public void setCfgList(List mCfgList) {
		this.mCfgList = mCfgList;
	}

}
