package cn.telvebex.sdk.mapping;

import java.util.HashMap;

import cn.telvebex.gamebilling.resource.Charge;
import cn.telvebex.gamebilling.resource.ChargePoint;
import cn.telvebex.gamebilling.response.ChargePointListResponse;
import cn.telvebex.sdk.response.ErrorResponse;
import cn.telvebex.sdk.response.ListResponse;

/**
 * Base of every object the XML mapping builds, and the registry of their descriptors: by resource
 * (element) name and by class.
 */
public class MappableObject {

    private static final HashMap<String, ResourceClass2> sByName = new HashMap<String, ResourceClass2>();

    private static final HashMap<Class, ResourceClass2> sByClass = new HashMap<Class, ResourceClass2>();

    static {
        // Parents first: each descriptor copies its parent's attributes when it is built.
        register(getResourceClass());
        register(ErrorResponse.getResourceClass());
        register(ListResponse.getResourceClass());
        register(ExceptionResource.getResourceClass());
        register(ChargePoint.getResourceClass());
        register(ChargePointListResponse.getResourceClass());
        register(Charge.getResourceClass());
    }

    private static void register(ResourceClass2 klass) {
        sByClass.put(klass.mObjectClass, klass);
        if (klass.getResourceName() != null) {
            sByName.put(klass.getResourceName(), klass);
        }
    }

    public static ResourceClass2 getResourceClass() {
        return new NullResourceClass(MappableObject.class);
    }

    public static ResourceClass2 getKlass(String resourceName) {
        return sByName.get(resourceName);
    }

    public static ResourceClass2 getKlass(Class objectClass) {
        return sByClass.get(objectClass);
    }

}
