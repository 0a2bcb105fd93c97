/*
 * Maps the server's "exception" element to an object with two string fields: the reported class
 * and the message. getResourceClass builds a descriptor whose factory makes an empty instance. Its
 * "class" and "message" attributes read and write those fields. Resource registers this
 * descriptor, so XML parsing can fill the object, and NetRequest passes its message to onFailure.
 */
package cn.telvebex.gamecommunity.exception;

import cn.telvebex.gamecommunity.attribute.StringAttribute;
import cn.telvebex.gamecommunity.resource.Resource;
import cn.telvebex.gamecommunity.resource.ResourceClass;

/**
 * An error reported as XML: exception{class, message}.
 */
public class ServerException extends Resource {

    String exceptionClass;
    String message;

    /**
     * Builds a new descriptor on every call; Resource keeps the one it registers.
     */
    public static ResourceClass getResourceClass() {
        ResourceClass rc = new ResourceClass(ServerException.class, "exception") {
            public Resource factory() {
                return new ServerException();
            }
        };
        // The child element "class" is stored in exceptionClass, since class is a Java keyword and
        // cannot name a field.
        rc.getAttributes().put("class", new StringAttribute() {
            public String get(Resource resource) {
                return ((ServerException) resource).exceptionClass;
            }

            public void set(Resource resource, String value) {
                ((ServerException) resource).exceptionClass = value;
            }
        });
        rc.getAttributes().put("message", new StringAttribute() {
            public String get(Resource resource) {
                return ((ServerException) resource).message;
            }

            public void set(Resource resource, String value) {
                ((ServerException) resource).message = value;
            }
        });
        return rc;
    }

    public void setExceptionClass(String exceptionClass) {
        this.exceptionClass = exceptionClass;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

}
