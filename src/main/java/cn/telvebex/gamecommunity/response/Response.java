/*
 * getResourceClass builds a descriptor named "response" for the reply shape shared by every server
 * response. Its attribute map reads and writes the status and message fields, and its factory
 * makes empty Response objects for those attributes to fill.
 */
package cn.telvebex.gamecommunity.response;

import cn.telvebex.gamecommunity.attribute.IntegerAttribute;
import cn.telvebex.gamecommunity.attribute.StringAttribute;
import cn.telvebex.gamecommunity.resource.Resource;
import cn.telvebex.gamecommunity.resource.ResourceClass;

/**
 * Base of every server reply: a status (0 = OK) and a message. Every response inherits both keys.
 */
public class Response extends Resource {

    int status;
    String message;

    public static ResourceClass getResourceClass() {
        // Creating the descriptor copies Resource's own attributes first, so Resource's descriptor
        // must already be registered when this runs.
        ResourceClass rc = new ResourceClass(Response.class, "response") {
            public Resource factory() {
                return new Response();
            }
        };
        // These accessors write the fields directly, not through setStatus and setMessage, so
        // logic added to the setters would not run when a reply is filled through the map.
        rc.getAttributes().put("status", new IntegerAttribute() {
            public int get(Resource resource) {
                return ((Response) resource).status;
            }

            public void set(Resource resource, int value) {
                ((Response) resource).status = value;
            }
        });
        rc.getAttributes().put("message", new StringAttribute() {
            public String get(Resource resource) {
                return ((Response) resource).message;
            }

            public void set(Resource resource, String value) {
                ((Response) resource).message = value;
            }
        });
        return rc;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

}
