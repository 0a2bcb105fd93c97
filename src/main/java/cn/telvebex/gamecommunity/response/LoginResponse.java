/*
 * Carries the result of a login: a nested User, a list of Category resources with an integer
 * version for that list, and a list of Module resources. getResourceClass builds a new
 * ResourceClass named "loginResponse" whose factory creates an empty instance. It registers four
 * accessors, "user", "categories", "version" and "moduleList". Each one casts the Resource
 * argument to LoginResponse and reads or writes one field.
 */
package cn.telvebex.gamecommunity.response;

import cn.telvebex.gamecommunity.attribute.ArrayAttribute;
import cn.telvebex.gamecommunity.attribute.IntegerAttribute;
import cn.telvebex.gamecommunity.attribute.NestedAttribute;
import cn.telvebex.gamecommunity.resource.Category;
import cn.telvebex.gamecommunity.resource.Module;
import cn.telvebex.gamecommunity.resource.Resource;
import cn.telvebex.gamecommunity.resource.ResourceClass;
import cn.telvebex.gamecommunity.resource.User;

import java.util.List;

public class LoginResponse extends Response {

    User mUser;
    List mCategories;
    /**
     * Primitive int, so it stays 0 when no "version" value is ever set, unlike the Integer fields
     * in ListResponse, which stay null.
     */
    int mCategoryVersion;
    List mModules;

    public static ResourceClass getResourceClass() {
        ResourceClass rc = new ResourceClass(LoginResponse.class, "loginResponse") {
            public Resource factory() {
                return new LoginResponse();
            }
        };
        rc.getAttributes().put("user", new NestedAttribute(User.class) {
            public Resource get(Resource resource) {
                return ((LoginResponse) resource).mUser;
            }

            // The nested value is cast to User, so a resource of any other class fails here with
            // ClassCastException.
            public void set(Resource resource, Resource value) {
                ((LoginResponse) resource).mUser = (User) value;
            }
        });
        rc.getAttributes().put("categories", new ArrayAttribute(Category.class) {
            public List get(Resource resource) {
                return ((LoginResponse) resource).mCategories;
            }

            public void set(Resource resource, List list) {
                ((LoginResponse) resource).mCategories = list;
            }
        });
        // The attribute key is "version", but it fills mCategoryVersion, the version paired with
        // the categories list.
        rc.getAttributes().put("version", new IntegerAttribute() {
            public int get(Resource resource) {
                return ((LoginResponse) resource).mCategoryVersion;
            }

            public void set(Resource resource, int value) {
                ((LoginResponse) resource).mCategoryVersion = value;
            }
        });
        rc.getAttributes().put("moduleList", new ArrayAttribute(Module.class) {
            public List get(Resource resource) {
                return ((LoginResponse) resource).mModules;
            }

            public void set(Resource resource, List list) {
                ((LoginResponse) resource).mModules = list;
            }
        });
        return rc;
    }

    public List getCategories() {
        return mCategories;
    }

    public int getCategoryVersion() {
        return mCategoryVersion;
    }

    public List getModules() {
        return mModules;
    }

    public User getUser() {
        return mUser;
    }

    public void setCategoryVersion(int categoryVersion) {
        mCategoryVersion = categoryVersion;
    }

    /**
     * This setter replaces mCategories, the same list exposed by getCategories and by the
     * "categories" attribute.
     */
    public void setMasterCategories(List categories) {
        mCategories = categories;
    }

    public void setModules(List modules) {
        mModules = modules;
    }

    public void setUser(User user) {
        mUser = user;
    }

}
