/*
 * Maps the needsDeveloperAttention flag of an ExceptionResource to a boolean property, casting the
 * instance before each read or write.
 */
package cn.telvebex.sdk.mapping;

import cn.telvebex.sdk.property.BooleanProperty;

final class NeedsAttentionProperty extends BooleanProperty {

    @Override
    public final void setValue(MappableObject instance, boolean value) {
        ((ExceptionResource) instance).needsDeveloperAttention = value;
    }

    @Override
    public final boolean getValue(MappableObject instance) {
        return ((ExceptionResource) instance).needsDeveloperAttention;
    }

}
