/*
 * Exposes the className field of an ExceptionResource as a string property; get and set cast the
 * instance, so only ExceptionResource objects may be passed.
 */
package cn.telvebex.sdk.mapping;

import cn.telvebex.sdk.property.StringProperty;

final class ExceptionClassProperty extends StringProperty {

    @Override
    public final String get(MappableObject instance) {
        return ((ExceptionResource) instance).className;
    }

    @Override
    public final void set(MappableObject instance, String value) {
        ((ExceptionResource) instance).className = value;
    }

}
