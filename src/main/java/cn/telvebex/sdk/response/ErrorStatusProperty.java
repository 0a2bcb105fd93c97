/*
 * Exposes the status field of an ErrorResponse as an int property, reading and writing it directly
 * after casting the instance.
 */
package cn.telvebex.sdk.response;

import cn.telvebex.sdk.mapping.MappableObject;
import cn.telvebex.sdk.property.IntProperty;

final class ErrorStatusProperty extends IntProperty {

    @Override
    public final int getValue(MappableObject instance) {
        return ((ErrorResponse) instance).status;
    }

    @Override
    public final void setValue(MappableObject instance, int value) {
        ((ErrorResponse) instance).status = value;
    }

}
