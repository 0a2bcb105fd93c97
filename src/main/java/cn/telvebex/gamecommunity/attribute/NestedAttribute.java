/*
 * Links a Resource to a nested Resource. getType returns the class passed to the constructor, and
 * subclasses get and set the nested object.
 */
package cn.telvebex.gamecommunity.attribute;

import cn.telvebex.gamecommunity.resource.Resource;

/**
 * 实体属性
 *
 */
public abstract class NestedAttribute extends Attribute {

    private Class type;

    public NestedAttribute(Class type) {
        this.type = type;
    }

    public Class getType() {
        return type;
    }

    public abstract Resource get(Resource res);

    public abstract void set(Resource res, Resource nested);

}
