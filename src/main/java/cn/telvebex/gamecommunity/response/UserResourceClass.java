/*
 * Resource class for UserResponse; its factory returns a new response on each call, with user left
 * null.
 */
package cn.telvebex.gamecommunity.response;

import cn.telvebex.gamecommunity.resource.Resource;
import cn.telvebex.gamecommunity.resource.ResourceClass;

class UserResourceClass extends ResourceClass {

    UserResourceClass(Class clazz, String name) {
        super(clazz, name);
    }

    @Override
    public Resource factory() {
        return new UserResponse();
    }

}
