/*
 * Represents a paged list of Message resources. getResourceClass returns a new ResourceClass named
 * "messageListResponse" whose factory builds an empty instance, and its "messages" array attribute
 * reads and writes messageList.
 */
package cn.telvebex.gamecommunity.response;

import cn.telvebex.gamecommunity.attribute.ArrayAttribute;
import cn.telvebex.gamecommunity.resource.Message;
import cn.telvebex.gamecommunity.resource.Resource;
import cn.telvebex.gamecommunity.resource.ResourceClass;

import java.util.List;

public class MessageListResponse extends ListResponse {

    List messageList;

    public static ResourceClass getResourceClass() {
        ResourceClass rc = new ResourceClass(MessageListResponse.class, "messageListResponse") {
            public Resource factory() {
                return new MessageListResponse();
            }
        };
        rc.getAttributes().put("messages", new ArrayAttribute(Message.class) {
            public List get(Resource resource) {
                // Returns the field as stored, possibly null, without copying, and the cast
                // requires a MessageListResponse.
                return ((MessageListResponse) resource).messageList;
            }

            public void set(Resource resource, List list) {
                ((MessageListResponse) resource).messageList = list;
            }
        });
        return rc;
    }

    public List getMessageList() {
        return messageList;
    }

    public void setMessageList(List messageList) {
        this.messageList = messageList;
    }

}
