/*
 * Nested attribute for the User held by a UserResponse; get returns the field and set overwrites
 * it.
 */
package cn.telvebex.gamecommunity.response;

import cn.telvebex.gamecommunity.attribute.NestedAttribute;
import cn.telvebex.gamecommunity.resource.Resource;
import cn.telvebex.gamecommunity.resource.User;

class UserAttribute extends NestedAttribute {

    UserAttribute(Class type) {
        super(type);
    }

    @Override
    public Resource get(Resource res) {
        return ((UserResponse) res).user;
    }

    /**
     * The cast to User fails with ClassCastException for any other resource type.
     */
    @Override
    public void set(Resource res, Resource value) {
        ((UserResponse) res).user = (User) value;
    }

}
