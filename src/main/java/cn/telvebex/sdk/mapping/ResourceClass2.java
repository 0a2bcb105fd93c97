/*
 * Describes a mappable class through its Java class, its resource name and a map from attribute
 * key to property object. Construction copies every ancestor's attributes into a new map, and the
 * subclass's getResourceClass then adds its own keys. Subclasses supply new instances through
 * factory.
 */
package cn.telvebex.sdk.mapping;

import cn.telvebex.sdk.property.PropertyBase;

import java.util.HashMap;
import java.util.Iterator;

public abstract class ResourceClass2 {

    public Class mObjectClass;

    private String resourceName;

    private HashMap attributes;

    public ResourceClass2(Class mObjectClass, String resourceName) {
        this.mObjectClass = mObjectClass;
        this.resourceName = resourceName;
        this.attributes = new HashMap();
        mixinParentProperties(mObjectClass);
    }

    /**
     * Recurses up to MappableObject first and copies the nearest ancestor's attributes last, so a
     * key defined closer to the class wins. For ListResponse that is MappableObject's entries,
     * then ErrorResponse's. objectClass must descend from MappableObject, because that class is
     * the only place the recursion stops.
     */
    private void mixinParentProperties(Class objectClass) {
        if (objectClass != MappableObject.class) {
            Class parentClass = objectClass.getSuperclass();
            mixinParentProperties(parentClass);
            ResourceClass2 parentResourceClass = MappableObject.getKlass(parentClass);
            for (Iterator iterator = parentResourceClass.attributes.keySet().iterator(); iterator.hasNext(); ) {
                String key = (String) iterator.next();
                attributes.put(key, (PropertyBase) parentResourceClass.attributes.get(key));
            }
        }
    }

    public abstract MappableObject factory();

    public HashMap getAttributes() {
        return attributes;
    }

    public String getResourceName() {
        return resourceName;
    }

    public void setAttributes(HashMap pAttributes) {
        attributes = pAttributes;
    }

    public void setResourceName(String pResourceName) {
        resourceName = pResourceName;
    }

}
