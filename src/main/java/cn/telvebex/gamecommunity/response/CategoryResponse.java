/*
 * Describes the "categoryListResponse" resource, which holds a category list together with an int
 * version. Its descriptor registers a factory and two attributes: an array of Category bound to
 * mCategories and an integer bound to mVersion. The same instance can therefore be filled or read
 * through either the attributes or the plain accessors.
 */
package cn.telvebex.gamecommunity.response;

import cn.telvebex.gamecommunity.attribute.ArrayAttribute;
import cn.telvebex.gamecommunity.attribute.IntegerAttribute;
import cn.telvebex.gamecommunity.resource.Category;
import cn.telvebex.gamecommunity.resource.Resource;
import cn.telvebex.gamecommunity.resource.ResourceClass;

import java.util.List;

public class CategoryResponse extends ListResponse {

    List mCategories;
    /**
     * Defaults to 0 until a version is set.
     */
    int mVersion;

    public static ResourceClass getResourceClass() {
        ResourceClass rc = new ResourceClass(
                CategoryResponse.class, "categoryListResponse") {
            @Override
            public Resource factory() {
                return new CategoryResponse();
            }
        };

        rc.getAttributes().put("categories", new ArrayAttribute(Category.class) {
            @Override
            public List get(Resource resource) {
                return ((CategoryResponse) resource).mCategories;
            }

            @Override
            public void set(Resource resource, List categories) {
                ((CategoryResponse) resource).mCategories = categories;
            }
        });

        // IntegerAttribute works on a primitive int, so unlike the list attribute it has no null
        // state. A version that was never set reads as 0.
        rc.getAttributes().put("version", new IntegerAttribute() {
            @Override
            public int get(Resource resource) {
                return ((CategoryResponse) resource).mVersion;
            }

            @Override
            public void set(Resource resource, int version) {
                ((CategoryResponse) resource).mVersion = version;
            }
        });

        return rc;
    }

    public List getCategories() {
        return mCategories;
    }

    public int getVersion() {
        return mVersion;
    }

    /**
     * Stores into mCategories, the same field that getCategories and the "categories" attribute
     * read.
     */
    public void setMasterCategories(List categories) {
        mCategories = categories;
    }

    public void setVersion(int version) {
        mVersion = version;
    }
}
