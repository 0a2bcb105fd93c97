/*
 * Binds the totalRows field of a ListResponse to a long property, boxing the value on set and
 * unboxing it on get.
 */
package cn.telvebex.sdk.response;

import cn.telvebex.sdk.mapping.MappableObject;
import cn.telvebex.sdk.property.LongProperty;

final class TotalRowsProperty extends LongProperty {

    @Override
    public final long getValue(MappableObject instance) {
        return ((ListResponse) instance).totalRows;
    }

    @Override
    public final void setValue(MappableObject instance, long value) {
        ((ListResponse) instance).totalRows = value;
    }

}
