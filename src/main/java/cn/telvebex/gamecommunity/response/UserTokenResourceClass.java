/*
 * Resource class for UserTokenResponse; each factory call returns a new response with no token
 * set.
 */
package cn.telvebex.gamecommunity.response;

import cn.telvebex.gamecommunity.resource.Resource;
import cn.telvebex.gamecommunity.resource.ResourceClass;

class UserTokenResourceClass extends ResourceClass {

    UserTokenResourceClass(Class clazz, String name) {
        super(clazz, name);
    }

    @Override
    public Resource factory() {
        return new UserTokenResponse();
    }

}
