package cn.telvebex.gamecommunity.resource;

import cn.telvebex.gamecommunity.attribute.Attribute;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Describes a resource type: its XML name, its key-to-attribute map and a factory for new
 * instances. The attributes of every ancestor up to Resource are copied in first, farthest first.
 */
public abstract class ResourceClass {

    public Class mObjectClass;

    private String resourceName;

    private HashMap attributes;

    public ResourceClass(Class objectClass, String resourceName) {
        this.mObjectClass = objectClass;
        this.resourceName = resourceName;
        this.attributes = new HashMap();
        mixinParentAttributes(objectClass);
    }

    /**
     * Ancestors must already be registered with Resource, since their descriptors are looked up
     * there.
     */
    private void mixinParentAttributes(Class objectClass) {
        if (objectClass != Resource.class) {
            Class parentClass = objectClass.getSuperclass();
            mixinParentAttributes(parentClass);
            ResourceClass parentResourceClass = Resource.getKlass(parentClass);
            for (Iterator iterator = parentResourceClass.attributes.keySet().iterator(); iterator.hasNext(); ) {
                String key = (String) iterator.next();
                attributes.put(key, (Attribute) parentResourceClass.attributes.get(key));
            }
        }
    }

    public abstract Resource factory();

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
