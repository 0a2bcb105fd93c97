/*
 * Binds the currentPage field of a ListResponse to the mapping layer as an int property, boxing
 * the value on set and unboxing it on get.
 */
package cn.telvebex.sdk.response;

import cn.telvebex.sdk.mapping.MappableObject;
import cn.telvebex.sdk.property.IntProperty;

final class CurrentPageProperty extends IntProperty {

    @Override
    public final int getValue(MappableObject instance) {
        return ((ListResponse) instance).currentPage;
    }

    @Override
    public final void setValue(MappableObject instance, int value) {
        ((ListResponse) instance).currentPage = value;
    }

}
