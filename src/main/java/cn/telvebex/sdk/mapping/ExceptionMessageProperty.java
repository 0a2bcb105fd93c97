/*
 * Exposes the message field of an ExceptionResource as a string property, reading and writing it
 * directly after casting the given instance.
 */
package cn.telvebex.sdk.mapping;

import cn.telvebex.sdk.property.StringProperty;

final class ExceptionMessageProperty extends StringProperty {

    @Override
    public final String get(MappableObject instance) {
        return ((ExceptionResource) instance).message;
    }

    @Override
    public final void set(MappableObject instance, String value) {
        ((ExceptionResource) instance).message = value;
    }

}
