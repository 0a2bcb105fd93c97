/*
 * Descriptor with no resource name whose factory yields null, so no object is built from it.
 */
package cn.telvebex.sdk.mapping;

final class NullResourceClass extends ResourceClass2 {

    NullResourceClass(Class objectClass) {
        super(objectClass, null);
    }

    @Override
    public final MappableObject factory() {
        return null;
    }

}
