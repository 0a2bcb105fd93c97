/*
 * Describes ExceptionResource for the mapping layer; its factory creates a new, empty instance
 * each time.
 */
package cn.telvebex.sdk.mapping;

final class ExceptionResourceClass extends ResourceClass2 {

    ExceptionResourceClass(Class objectClass, String resourceName) {
        super(objectClass, resourceName);
    }

    @Override
    public final MappableObject factory() {
        return new ExceptionResource();
    }

}
