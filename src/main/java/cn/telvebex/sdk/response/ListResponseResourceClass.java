/*
 * Describes ListResponse for the mapping layer; its factory returns a new, empty ListResponse
 * whose getters then report the default paging values.
 */
package cn.telvebex.sdk.response;

import cn.telvebex.sdk.mapping.MappableObject;
import cn.telvebex.sdk.mapping.ResourceClass2;

final class ListResponseResourceClass extends ResourceClass2 {

    ListResponseResourceClass(Class objectClass, String resourceName) {
        super(objectClass, resourceName);
    }

    @Override
    public final MappableObject factory() {
        return new ListResponse();
    }

}
