/*
 * Holds an enum value on a Resource. The enum class given to the constructor is kept in
 * mEnumClass, and copy is the only method implemented here.
 */
package cn.telvebex.gamecommunity.attribute;

import cn.telvebex.gamecommunity.resource.Resource;

/**
 * 枚举属性
 *
 */
public abstract class EnumAttribute extends PrimitiveAttribute {

    Class mEnumClass;

    public EnumAttribute(Class enumClass) {
        mEnumClass = enumClass;
    }

    public abstract Enum get(Resource resource);

    public abstract void set(Resource resource, Enum e);

    @Override
    public void copy(Resource dest, Resource src) {
        set(dest, get(src));
    }

}
