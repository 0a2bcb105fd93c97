/*
 * Property for a nested object: type is the Class that XmlObjectParser passes to
 * MappableObject.getKlass to find the child's descriptor, while creating and storing the child are
 * left to subclasses.
 */
package cn.telvebex.sdk.property;

import cn.telvebex.sdk.mapping.MappableObject;

/**
 * class属性
 */
@SuppressWarnings("rawtypes")
public abstract class ClassProperty extends PropertyBase {

    private Class type;

    public ClassProperty( Class type ) {
        this.type = type;
    }

    /**
     * 获取Class类型
     */
    public final Class getType() {
        return type;
    }

    abstract public MappableObject createElement();

    /**
     * 为对象设置属性的值
     * 
     * @param o 对象
     * @param value 要设置的属性的值
     */
    abstract public void set( MappableObject o, MappableObject value );

}
