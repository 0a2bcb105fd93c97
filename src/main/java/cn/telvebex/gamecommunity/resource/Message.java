/*
 * Wraps the server's message endpoints as static calls and holds one message or message-session
 * entry as a resource. Each static method puts its string parameters into a RequestArgs and builds
 * an anonymous NetRequest that supplies a path, POST as the method and a login requirement, then
 * launches it. Results arrive in the request's onSuccess or onFailure, which cast the result
 * object and forward it to the caller's callback, or fall back to NetRequest's own failure
 * handling when no callback was given. getResourceClass pairs each server key with a getter and
 * setter on a Message and supplies a factory for blank instances. The nested callback types give
 * list results and plain text results their own onSuccess shapes.
 */
package cn.telvebex.gamecommunity.resource;

import cn.telvebex.gamecommunity.api.GameCommunityMain;
import cn.telvebex.gamecommunity.attribute.IntegerAttribute;
import cn.telvebex.gamecommunity.attribute.LongAttribute;
import cn.telvebex.gamecommunity.attribute.StringAttribute;
import cn.telvebex.gamecommunity.callback.BaseCallback;
import cn.telvebex.gamecommunity.request.NetRequest;
import cn.telvebex.gamecommunity.request.RequestArgs;
import cn.telvebex.gamecommunity.response.MessageListResponse;
import cn.telvebex.gamecommunity.response.Response;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;

import java.util.List;

/**
 * Fields are package-private or private and are filled either through the public setters or
 * through the attribute accessors registered in getResourceClass.
 */
public class Message extends Resource {

    public long mMessageId;// 短信息ID
    String mMsgFromId;// 发送短信用户ID
    String mMsgFrom;// 发送短信用户昵称
    String mProfileUrl;// 发送短信用户头像地址
    /**
     * Not registered in getResourceClass, so it changes only through setProfilePictureBlob.
     */
    private byte[] mProfileBlob;
    String mContent;// 短信内容
    int mStatus;// 短信状态
    String mDateLine;// 信息的时间
    /**
     * Filled from the server key "count"; mNewCount below comes from "newCount".
     */
    int mCount;
    int mNewCount;
    /**
     * Mapped under the key "type", but through getType and setType rather than by direct field
     * access, so changes to those methods also change the mapping.
     */
    private int mType;
    /**
     * Starts true and has no attribute key, so it stays true unless setRead is called.
     */
    private boolean mIsRead = true;// 短信是否已读
    String mSubject;

    /**
     * 查询消息会话接口
     */
    public static void getMessageSession(String fromId, int pageNo, int pageSize, final ReceiveCallback callback) {
        // Page numbers are sent as decimal strings, for example pageNo 2 and pageSize 20 become
        // "2" and "20"; fromId is sent unchanged under msgfromid.
        RequestArgs args = new RequestArgs();
        args.put("msgfromid", fromId);
        args.put("pageNo", String.valueOf(pageNo));
        args.put("pageSize", String.valueOf(pageSize));
        // The overrides only describe the request; nothing is sent until launch is called at the
        // end of the method.
        NetRequest request = new NetRequest(args) {

            @Override
            public String path() {
                return "/op/message/msg_session_list";
            }

            @Override
            public String method() {
                return "POST";
            }

            @Override
            public boolean wantsLogin() {
                // Returning true flags to NetRequest that this endpoint needs a logged-in user.
                return true;
            }

            @Override
            public void onSuccess(Object resultObject) {
                // With a null callback a successful result is dropped, while failures still reach
                // super.onFailure.
                if (callback != null) {
                    // The try covers the cast and the getters, so any exception, such as a
                    // ClassCastException when the result is not a MessageListResponse, becomes a
                    // localized unexpected-format failure.
                    try {
                        MessageListResponse response =
                                (MessageListResponse) resultObject;
                        // A raw List is passed on as is, with no element type checked here.
                        List messages = response.getMessageList();
                        callback.onSuccess(messages, response.getPageCount(), response.getCurrentPage());
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Calls the callback directly; since this branch already knows callback is
                        // non-null, the effect matches routing through this request's onFailure.
                        callback.onFailure(GameCommunityMain.getRString(
                                ResourcesUtil.getString("gc_unexpected_response_format")));
                    }
                }
            }

            @Override
            public void onFailure(String error) {
                if (callback != null) {
                    callback.onFailure(error);
                } else {
                    // Without a callback the failure goes to NetRequest's default handling rather
                    // than being lost.
                    super.onFailure(error);
                }
            }

        };
        // Starts the request; the method returns before any result, which comes later through the
        // overrides above.
        request.launch();
    }

    /**
     * @param msgid 消息Id
     */
    public static void deleteMessage(long msgid, final DeleteCallback callback) {
        RequestArgs args = new RequestArgs();
        // The long id is sent as its decimal string, for example 1024 becomes "1024".
        args.put("msgid", String.valueOf(msgid));
        NetRequest request = new NetRequest(args) {

            @Override
            public String path() {
                return "/op/message/delete_message";
            }

            @Override
            public String method() {
                return "POST";
            }

            @Override
            public boolean wantsLogin() {
                return true;
            }

            @Override
            public void onSuccess(Object resultObject) {
                if (callback != null) {
                    // Only the server's message text is forwarded; the rest of the Response is not
                    // passed to the callback.
                    Response response = (Response) resultObject;
                    callback.onSuccess(response.getMessage());
                }
            }

            @Override
            public void onFailure(String error) {
                if (callback != null) {
                    callback.onFailure(error);
                } else {
                    super.onFailure(error);
                }
            }

        };
        request.launch();
    }

    /**
     * 删除短信会话接口
     *
     * @param msgFromUid 待删除的会话用户ID
     */
    public static void deleteMessageSession(String msgFromUid, final DeleteCallback callback) {
        RequestArgs args = new RequestArgs();
        // The key is msgFromUid in camel case, unlike msgfromid in getMessageSession; each must
        // match what its endpoint reads.
        args.put("msgFromUid", msgFromUid);
        NetRequest request = new NetRequest(args) {

            @Override
            public String path() {
                // Targets the session-list delete endpoint, which is separate from the
                // single-message delete used by deleteMessage.
                return "/op/message/del_msg_session_list";
            }

            @Override
            public String method() {
                return "POST";
            }

            @Override
            public boolean wantsLogin() {
                return true;
            }

            @Override
            public void onSuccess(Object resultObject) {
                if (callback != null) {
                    Response response = (Response) resultObject;
                    // The callback gets the server's message text, the same as in deleteMessage.
                    callback.onSuccess(response.getMessage());
                }
            }

            @Override
            public void onFailure(String error) {
                if (callback != null) {
                    callback.onFailure(error);
                } else {
                    super.onFailure(error);
                }
            }

        };
        request.launch();
    }

    /**
     * 会话消息接口
     */
    public static void receiveMessages(int pageNo, int pageSize, final ReceiveCallback callback) {
        // Sends only paging, with no sender filter, unlike getMessageSession.
        RequestArgs args = new RequestArgs();
        args.put("pageNo", String.valueOf(pageNo));
        args.put("pageSize", String.valueOf(pageSize));
        NetRequest request = new NetRequest(args) {

            @Override
            public String path() {
                return "/op/message/user_msg_sum_list";
            }

            @Override
            public String method() {
                return "POST";
            }

            @Override
            public boolean wantsLogin() {
                return true;
            }

            @Override
            public void onSuccess(Object resultObject) {
                if (callback != null) {
                    try {
                        MessageListResponse response =
                                (MessageListResponse) resultObject;
                        // Total pages come from getPageCount and the current page from
                        // getCurrentPage, in that order, matching ReceiveCallback's parameters.
                        callback.onSuccess(response.getMessageList(), response.getPageCount(),
                                response.getCurrentPage());
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Goes through this request's own onFailure override, which forwards to
                        // the callback because this branch runs only when callback is non-null.
                        onFailure(GameCommunityMain.getRString(ResourcesUtil.getString(
                                "gc_unexpected_response_format")));
                    }
                }
            }

            @Override
            public void onFailure(String error) {
                if (callback != null) {
                    callback.onFailure(error);
                } else {
                    super.onFailure(error);
                }
            }

        };
        request.launch();
    }

    /**
     * 系统消息接口
     */
    public static void getSystemMessages(int pageNo, int pageSize, final ReceiveCallback callback) {
        RequestArgs args = new RequestArgs();
        // all_flag is always sent as the fixed string "1" along with the paging values.
        args.put("all_flag", "1");
        args.put("pageNo", String.valueOf(pageNo));
        args.put("pageSize", String.valueOf(pageSize));
        NetRequest request = new NetRequest(args) {

            @Override
            public String path() {
                return "/op/message/user_sys_msgList";
            }

            @Override
            public String method() {
                return "POST";
            }

            @Override
            public boolean wantsLogin() {
                return true;
            }

            @Override
            public void onSuccess(Object resultObject) {
                if (callback != null) {
                    try {
                        MessageListResponse response =
                                (MessageListResponse) resultObject;
                        callback.onSuccess(response.getMessageList(), response.getPageCount(),
                                response.getCurrentPage());
                    } catch (Exception e) {
                        e.printStackTrace();
                        onFailure(GameCommunityMain.getRString(ResourcesUtil.getString(
                                "gc_unexpected_response_format")));
                    }
                }
            }

            @Override
            public void onFailure(String error) {
                if (callback != null) {
                    callback.onFailure(error);
                } else {
                    super.onFailure(error);
                }
            }

        };
        request.launch();
    }

    /**
     * 发送短信接口
     */
    public static void sendMessage(String friendId, String message, final SendCallback callback) {
        RequestArgs args = new RequestArgs();
        // Both values are sent as given, with no trimming or length check here.
        args.put("friendId", friendId);
        args.put("message", message);
        NetRequest request = new NetRequest(args) {

            @Override
            public String path() {
                return "/op/message/send_message";
            }

            @Override
            public String method() {
                return "POST";
            }

            @Override
            public boolean wantsLogin() {
                return true;
            }

            @Override
            public void onSuccess(Object resultObject) {
                if (callback != null) {
                    Response response = (Response) resultObject;
                    // The callback receives the server's message text, not the sent content.
                    callback.onSuccess(response.getMessage());
                }
            }

            @Override
            public void onFailure(String error) {
                if (callback != null) {
                    callback.onFailure(error);
                } else {
                    super.onFailure(error);
                }
            }

        };
        request.launch();
    }

    public static ResourceClass getResourceClass() {
        // The "message" name and Message.class identify this resource type; factory returns a
        // blank Message whose fields the attributes below then fill.
        ResourceClass messageClass
                = new ResourceClass(Message.class, "message") {
            @Override
            public Resource factory() {
                return new Message();
            }
        };

        // Each put keys an accessor under the server field name; msgid uses a LongAttribute
        // because mMessageId is a long.
        messageClass.getAttributes().put("msgid", new LongAttribute() {
            @Override
            public long get(Resource resource) {
                return ((Message) resource).mMessageId;
            }

            @Override
            public void set(Resource resource, long value) {
                ((Message) resource).mMessageId = value;
            }
        });

        // The sender id is kept as a String even though the message id is numeric.
        messageClass.getAttributes().put("msgfromid", new StringAttribute() {
            @Override
            public String get(Resource resource) {
                return ((Message) resource).mMsgFromId;
            }

            @Override
            public void set(Resource resource, String value) {
                ((Message) resource).mMsgFromId = value;
            }
        });

        messageClass.getAttributes().put("msgfrom", new StringAttribute() {
            @Override
            public String get(Resource resource) {
                return ((Message) resource).mMsgFrom;
            }

            @Override
            public void set(Resource resource, String value) {
                ((Message) resource).mMsgFrom = value;
            }
        });

        // The server key profilePictureUrl maps to mProfileUrl; the blob field has no matching
        // key.
        messageClass.getAttributes().put("profilePictureUrl", new StringAttribute() {
            @Override
            public String get(Resource resource) {
                return ((Message) resource).mProfileUrl;
            }

            @Override
            public void set(Resource resource, String value) {
                ((Message) resource).mProfileUrl = value;
            }
        });

        messageClass.getAttributes().put("content", new StringAttribute() {
            @Override
            public String get(Resource resource) {
                return ((Message) resource).mContent;
            }

            @Override
            public void set(Resource resource, String value) {
                ((Message) resource).mContent = value;
            }
        });

        // status, count and newCount use IntegerAttribute because their fields are ints.
        messageClass.getAttributes().put("status", new IntegerAttribute() {
            @Override
            public int get(Resource resource) {
                return ((Message) resource).mStatus;
            }

            @Override
            public void set(Resource resource, int value) {
                ((Message) resource).mStatus = value;
            }
        });

        // The dateline is kept as the server's string, with no parsing into a date here.
        messageClass.getAttributes().put("dateline", new StringAttribute() {
            @Override
            public String get(Resource resource) {
                return ((Message) resource).mDateLine;
            }

            @Override
            public void set(Resource resource, String value) {
                ((Message) resource).mDateLine = value;
            }
        });

        messageClass.getAttributes().put("count", new IntegerAttribute() {
            @Override
            public int get(Resource resource) {
                return ((Message) resource).mCount;
            }

            @Override
            public void set(Resource resource, int value) {
                ((Message) resource).mCount = value;
            }
        });

        messageClass.getAttributes().put("newCount", new IntegerAttribute() {
            @Override
            public int get(Resource resource) {
                return ((Message) resource).mNewCount;
            }

            @Override
            public void set(Resource resource, int value) {
                ((Message) resource).mNewCount = value;
            }
        });

        // Unlike the other keys, reads and writes go through getType and setType.
        messageClass.getAttributes().put("type", new IntegerAttribute() {
            @Override
            public int get(Resource resource) {
                return ((Message) resource).getType();
            }

            @Override
            public void set(Resource resource, int value) {
                ((Message) resource).setType(value);
            }
        });

        messageClass.getAttributes().put("subject", new StringAttribute() {
            @Override
            public String get(Resource resource) {
                return ((Message) resource).mSubject;
            }

            @Override
            public void set(Resource resource, String value) {
                ((Message) resource).mSubject = value;
            }
        });

        // Each call builds a new ResourceClass with eleven attributes rather than reusing an
        // earlier one.
        return messageClass;
    }

    public String getContent() {
        return mContent;
    }

    public int getCount() {
        return mCount;
    }

    public String getDateline() {
        return mDateLine;
    }

    public String getMessageFrom() {
        return mMsgFrom;
    }

    public String getMessageFromId() {
        return mMsgFromId;
    }

    public long getMessageId() {
        return mMessageId;
    }

    public int getNewCount() {
        return mNewCount;
    }

    /**
     * Returns the stored array itself, so changes made by the caller are seen by this Message.
     */
    public byte[] getProfilePictureBlob() {
        return mProfileBlob;
    }

    public String getProfilePictureUrl() {
        return mProfileUrl;
    }

    public int getStatus() {
        return mStatus;
    }

    public String getSubject() {
        return mSubject;
    }

    public int getType() {
        return mType;
    }

    /**
     * True until setRead(false) is called, since no attribute writes this flag.
     */
    public boolean isRead() {
        return mIsRead;
    }

    public void setContent(String content) {
        mContent = content;
    }

    public void setCount(int count) {
        mCount = count;
    }

    public void setDateline(String dateline) {
        mDateLine = dateline;
    }

    public void setMessageFrom(String msgfrom) {
        mMsgFrom = msgfrom;
    }

    public void setMessageFromId(String msgFromId) {
        mMsgFromId = msgFromId;
    }

    public void setMessageId(long messageId) {
        mMessageId = messageId;
    }

    public void setNewCount(int newCount) {
        mNewCount = newCount;
    }

    /**
     * The array reference is stored as given, with no copy made.
     */
    public void setProfilePictureBlob(byte[] profilePictureBlob) {
        mProfileBlob = profilePictureBlob;
    }

    public void setProfilePictureUrl(String url) {
        mProfileUrl = url;
    }

    public void setRead(boolean isRead) {
        mIsRead = isRead;
    }

    public void setStatus(int status) {
        mStatus = status;
    }

    public void setSubject(String subject) {
        mSubject = subject;
    }

    public void setType(int type) {
        mType = type;
    }

    /**
     * Used by deleteMessage and deleteMessageSession; onSuccess receives the message text from the
     * server's Response.
     */
    public static abstract class DeleteCallback extends BaseCallback {

        /**
         * 删除成功后执行此方法
         */
        public abstract void onSuccess(String msg);

    }

    /**
     * Used by getMessageSession, receiveMessages and getSystemMessages; messages is the raw list
     * from MessageListResponse, followed by its page count and current page.
     */
    public static abstract class ReceiveCallback extends BaseCallback {

        /**
         * 获取成功后执行此方法
         */
        public abstract void onSuccess(List messages, int totalPages, int currentPage);

    }

    /**
     * Used only by sendMessage; it has the same onSuccess shape as DeleteCallback but is a
     * separate type, so the two callbacks cannot be swapped.
     */
    public static abstract class SendCallback extends BaseCallback {

        /**
         * 发送短信成功后执行此方法
         */
        public abstract void onSuccess(String msg);

    }

}
