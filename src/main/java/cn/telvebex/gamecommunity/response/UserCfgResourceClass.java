/*
 * Resource class for UserCfgResponse; its factory returns a new, empty response on each call, with
 * mCfgList left null.
 */
package cn.telvebex.gamecommunity.response;

import cn.telvebex.gamecommunity.resource.Resource;
import cn.telvebex.gamecommunity.resource.ResourceClass;

class UserCfgResourceClass extends ResourceClass {

    UserCfgResourceClass(Class clazz, String name) {
        super(clazz, name);
    }

    @Override
    public Resource factory() {
        return new UserCfgResponse();
    }

}
