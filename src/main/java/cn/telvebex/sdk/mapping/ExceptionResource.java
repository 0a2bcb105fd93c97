/*
 * Holds an error reported as a resource: its class name, message and an attention flag.
 * getResourceClass builds the mapping description that ties the keys class, message and
 * needs_developer_attention to these package-private fields.
 */
package cn.telvebex.sdk.mapping;

public class ExceptionResource extends MappableObject {

    String className;

    String message;

    boolean needsDeveloperAttention;

    /**
     * Each call builds a new descriptor. Its constructor copies the parent attributes before these
     * three keys are added, so these keys override any inherited entry with the same name.
     */
    public static ResourceClass2 getResourceClass() {
        ResourceClass2 k = new ExceptionResourceClass(ExceptionResource.class, "exception");
        k.getAttributes().put("class", new ExceptionClassProperty());
        k.getAttributes().put("message", new ExceptionMessageProperty());
        k.getAttributes().put("needs_developer_attention", new NeedsAttentionProperty());
        return k;
    }

    public final String getMessage() {
        return message;
    }

    public final void setClassName(String pClassName) {
        className = pClassName;
    }

    public final void setMessage(String pMessage) {
        message = pMessage;
    }

    public final boolean isNeedsDeveloperAttention() {
        return needsDeveloperAttention;
    }

}
