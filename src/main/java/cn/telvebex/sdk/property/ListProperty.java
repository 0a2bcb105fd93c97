package cn.telvebex.sdk.property;

import java.util.List;

import cn.telvebex.sdk.mapping.MappableObject;

/**
 * 列表属性
 */
public abstract class ListProperty extends PropertyBase {

    /**
     * Element class of the list, fixed at construction; elementType() returns it unchanged, null
     * included.
     */
    private Class elementType;

    public ListProperty( Class elementType ) {
        this.elementType = elementType;
    }

    /**
     * 获取列表元素的类型
     */
    public Class elementType() {
        return elementType;
    }

    /**
     * 从对象获取属性的值
     * 
     * @param o 对象
     */
    abstract public List get( MappableObject o );

    /**
     * 为对象设置属性的值
     * 
     * @param o 对象
     * @param value 要设置的属性的值
     */
    abstract public void set( MappableObject o, List value );

}
