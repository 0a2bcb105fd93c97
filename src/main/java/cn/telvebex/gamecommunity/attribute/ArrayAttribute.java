/*
 * Describes a list-valued attribute of a Resource: subclasses read and write the whole List, and
 * elementType reports the element class given at construction.
 */
package cn.telvebex.gamecommunity.attribute;

import cn.telvebex.gamecommunity.resource.Resource;

import java.util.List;

/**
 * 数组属性
 *
 */
public abstract class ArrayAttribute extends Attribute {

    private Class elementType;

    public ArrayAttribute(Class elementType) {
        this.elementType = elementType;
    }

    public Class elementType() {
        return elementType;
    }

    public abstract List get(Resource resource);

    public abstract void set(Resource resource, List list);

}
