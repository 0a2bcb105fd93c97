/*
 * Holds a server reply's status and message, and builds the mapping descriptor that binds the
 * reply's status and message attributes to this class through its two property objects.
 */
package cn.telvebex.sdk.response;

import cn.telvebex.sdk.mapping.MappableObject;
import cn.telvebex.sdk.mapping.ResourceClass2;

/**
 * A server reply's status (0 = success) and message.
 */
public class ErrorResponse extends MappableObject {

    int status;

    String message;

    public static ResourceClass2 getResourceClass() {
        // A new descriptor is built on every call. MappableObject calls this method once, from its
        // static block, and registers the result.
        ResourceClass2 k = new ErrorResourceClass(ErrorResponse.class, "response");
        k.getAttributes().put("status", new ErrorStatusProperty());
        k.getAttributes().put("message", new ErrorMessageProperty());
        return k;
    }

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public void setStatus(int pStatus) {
        status = pStatus;
    }

    public void setMessage(String pMessage) {
        message = pMessage;
    }

}
