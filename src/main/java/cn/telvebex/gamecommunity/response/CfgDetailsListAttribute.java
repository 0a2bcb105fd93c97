/*
 * Array attribute for the config list stored in a UserCfgResponse; it reads and writes the
 * mCfgList field directly.
 */
package cn.telvebex.gamecommunity.response;

import cn.telvebex.gamecommunity.attribute.ArrayAttribute;
import cn.telvebex.gamecommunity.resource.Resource;

import java.util.List;

class CfgDetailsListAttribute extends ArrayAttribute {

    CfgDetailsListAttribute(Class type) {
        super(type);
    }

    @Override
    public List get(Resource resource) {
        // The cast requires a UserCfgResponse, so any other resource type throws
        // ClassCastException.
        return ((UserCfgResponse) resource).mCfgList;
    }

    @Override
    public void set(Resource resource, List list) {
        ((UserCfgResponse) resource).mCfgList = list;
    }

}
