/*
 * Exposes the message field of an ErrorResponse as a string property; the cast means only
 * ErrorResponse objects or their subclasses fit.
 */
package cn.telvebex.sdk.response;

import cn.telvebex.sdk.mapping.MappableObject;
import cn.telvebex.sdk.property.StringProperty;

final class ErrorMessageProperty extends StringProperty {

    @Override
    public final String get(MappableObject instance) {
        return ((ErrorResponse) instance).message;
    }

    @Override
    public final void set(MappableObject instance, String value) {
        ((ErrorResponse) instance).message = value;
    }

}
