/*
 * Describes ErrorResponse for the mapping layer; its factory returns a new, empty ErrorResponse
 * for each object to be filled.
 */
package cn.telvebex.sdk.response;

import cn.telvebex.sdk.mapping.MappableObject;
import cn.telvebex.sdk.mapping.ResourceClass2;

final class ErrorResourceClass extends ResourceClass2 {

    ErrorResourceClass(Class objectClass, String resourceName) {
        super(objectClass, resourceName);
    }

    @Override
    public final MappableObject factory() {
        return new ErrorResponse();
    }

}
