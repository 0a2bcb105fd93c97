/*
 * Nested attribute that binds the "userToken" key to UserTokenResponse.mToken, downcasting both
 * the resource and the value.
 */
package cn.telvebex.gamecommunity.response;

import cn.telvebex.gamecommunity.attribute.NestedAttribute;
import cn.telvebex.gamecommunity.resource.Resource;
import cn.telvebex.gamecommunity.resource.UserToken;

class UserTokenAttribute extends NestedAttribute {

    UserTokenAttribute(Class type) {
        super(type);
    }

    @Override
    public Resource get(Resource res) {
        return ((UserTokenResponse) res).mToken;
    }

    /**
     * A value that is not a UserToken throws ClassCastException, and a null value clears the
     * token.
     */
    @Override
    public void set(Resource res, Resource value) {
        ((UserTokenResponse) res).mToken = (UserToken) value;
    }
}
