/*
 * Represents a paged list of MasterCategory resources, with page counts coming from ListResponse.
 * getResourceClass returns a new ResourceClass named "masterTypeListResponse" whose factory builds
 * an empty instance. It maps the "masterTypeList" array attribute onto mMasterCategories.
 */
package cn.telvebex.gamecommunity.response;

import cn.telvebex.gamecommunity.attribute.ArrayAttribute;
import cn.telvebex.gamecommunity.resource.MasterCategory;
import cn.telvebex.gamecommunity.resource.Resource;
import cn.telvebex.gamecommunity.resource.ResourceClass;

import java.util.List;

public class MasterCategoryResponse extends ListResponse {

    List mMasterCategories;

    public static ResourceClass getResourceClass() {
        ResourceClass rc = new ResourceClass(MasterCategoryResponse.class, "masterTypeListResponse") {
            public Resource factory() {
                return new MasterCategoryResponse();
            }
        };
        rc.getAttributes().put("masterTypeList", new ArrayAttribute(MasterCategory.class) {
            public List get(Resource resource) {
                return ((MasterCategoryResponse) resource).mMasterCategories;
            }

            // Stores the caller's list reference directly. get returns that same object, or null
            // if nothing was set.
            public void set(Resource resource, List list) {
                ((MasterCategoryResponse) resource).mMasterCategories = list;
            }
        });
        return rc;
    }

    public List getMasterCategories() {
        return mMasterCategories;
    }

    public void setMasterCategories(List masterCategories) {
        mMasterCategories = masterCategories;
    }

}
