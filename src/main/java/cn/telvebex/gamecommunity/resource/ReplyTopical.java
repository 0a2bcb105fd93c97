/*
 * Represents one reply to a topical on the client, and sends the server requests that delete, list
 * and post such replies. Each static request method puts its parameters into RequestArgs, builds
 * an anonymous NetRequest that gives the path, HTTP method and login requirement, and launches it.
 * The server result comes back through onSuccess or onFailure and is passed on to the caller's
 * callback. getResourceClass maps attribute names to the fields, so the generic resource code can
 * create instances through factory and fill them from response data.
 */
package cn.telvebex.gamecommunity.resource;

import cn.telvebex.gamecommunity.api.GameCommunityMain;
import cn.telvebex.gamecommunity.attribute.DateAttribute;
import cn.telvebex.gamecommunity.attribute.StringAttribute;
import cn.telvebex.gamecommunity.callback.BaseCallback;
import cn.telvebex.gamecommunity.request.NetRequest;
import cn.telvebex.gamecommunity.request.RequestArgs;
import cn.telvebex.gamecommunity.response.Response;
import cn.telvebex.gamecommunity.response.ReplyTopicalListResponse;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;

import java.util.Date;
import java.util.List;

public class ReplyTopical extends Resource {

  /**
   * The attribute setters registered in getResourceClass fill these package-visible fields.
   */
  String mUserId;
  String mName;
  String mProfileUrl;
  String mReplyTopicalId;
  String mContent;
  Date mReplyDate;
  /**
   * These two fields are not registered as attributes. They change only through setProfileBlob and
   * setFetchingIcon.
   */
  private byte[] mProfileBlob;
  /**
   * Set to false in the constructor. Nothing in this class changes it except setFetchingIcon.
   */
  private boolean isFetchingIcon;

  public ReplyTopical() {
    super();
    isFetchingIcon = false;
  }

  /**
   * Sends a logged-in GET to topical/delete_reply_topical with the id under reply_topical_id, and
   * passes the server's message text to callback.onSuccess. With a null callback, a success is
   * ignored and a failure goes to the base NetRequest handling.
   */
  public static void deleteReply(String replyTopicalId, final DeleteReplyCallback callback) {
    RequestArgs args = new RequestArgs();
    args.put("reply_topical_id", replyTopicalId);
    NetRequest request =
        new NetRequest(args) {
          public String path() {
            return getRelatedPath("topical/delete_reply_topical");
          }

          public String method() {
            return "GET";
          }

          public boolean wantsLogin() {
            return true;
          }

          public void onSuccess(Object obj) {
            if (callback != null) {
              try {
                // The cast assumes the parsed result is a Response. If the cast fails, or the
                // caller's own onSuccess throws, the catch turns it into a failure with the
                // localized unexpected-format message.
                Response response = (Response) obj;
                callback.onSuccess(response.getMessage());
              } catch (Exception e) {
                e.printStackTrace();
                // This call resolves to the override below. Because callback is known to be
                // non-null here, the message always reaches callback.onFailure.
                onFailure(
                    GameCommunityMain.getRString(
                        ResourcesUtil.getString("gc_unexpected_response_format")));
              }
            }
          }

          // Sends failures to the caller when a callback exists. Otherwise the default NetRequest
          // behavior runs.
          public void onFailure(String errorMsg) {
            if (callback != null) callback.onFailure(errorMsg);
            else super.onFailure(errorMsg);
          }
        };
    request.launch();
  }

  /**
   * Requests one page of replies for a topical. pageNo and pageSize are sent as decimal strings,
   * so pageNo 2 and pageSize 20 become "2" and "20". The callback receives the parent topical, the
   * reply list and the paging figures from the response.
   */
  public static void getReplyTopicals(
      String topicalId,
      int pageNo,
      int pageSize,
      final GetReplyTopicalCallback callback) {
    RequestArgs args = new RequestArgs();
    args.put("topical_id", topicalId);
    args.put("pageNo", String.valueOf(pageNo));
    args.put("pageSize", String.valueOf(pageSize));
    NetRequest request =
        new NetRequest(args) {
          public String path() {
            return getRelatedPath("topical/reply_topical_list");
          }

          public String method() {
            return "GET";
          }

          public boolean wantsLogin() {
            return true;
          }

          public void onSuccess(Object obj) {
            if (callback != null) {
              try {
                // This request expects the parser to produce a ReplyTopicalListResponse, and any
                // other type falls into the catch below. totalRows is passed as a long, while
                // pageCount and currentPage are ints.
                ReplyTopicalListResponse response = (ReplyTopicalListResponse) obj;
                callback.onSuccess(
                    response.getTopical(),
                    response.getReplyTopicalList(),
                    response.getPageCount(),
                    response.getCurrentPage(),
                    response.getTotalRows());
              } catch (Exception e) {
                e.printStackTrace();
                onFailure(
                    GameCommunityMain.getRString(
                        ResourcesUtil.getString("gc_unexpected_response_format")));
              }
            }
          }

          public void onFailure(String errorMsg) {
            if (callback != null) callback.onFailure(errorMsg);
            else super.onFailure(errorMsg);
          }
        };
    request.launch();
  }

  /**
   * Builds a new ResourceClass on every call, registered under "replyTopical". Its factory returns
   * an empty ReplyTopical with all fields null, and the attributes below fill it afterwards.
   */
  public static ResourceClass getResourceClass() {
    ResourceClass rc =
        new ResourceClass(ReplyTopical.class, "replyTopical") {
          public Resource factory() {
            return new ReplyTopical();
          }
        };
    // Attribute keys are not always the field names: "uid" writes mUserId and "profilePictureUrl"
    // writes mProfileUrl. Renaming a key changes which incoming name is bound to the field.
    rc.getAttributes()
        .put(
            "uid",
            new StringAttribute() {
              public String get(Resource instance) {
                ReplyTopical replyTopical = (ReplyTopical) instance;
                return replyTopical.mUserId;
              }

              public void set(Resource instance, String value) {
                ReplyTopical replyTopical = (ReplyTopical) instance;
                replyTopical.mUserId = value;
              }
            });
    rc.getAttributes()
        .put(
            "name",
            new StringAttribute() {
              public String get(Resource instance) {
                ReplyTopical replyTopical = (ReplyTopical) instance;
                return replyTopical.mName;
              }

              public void set(Resource instance, String value) {
                ReplyTopical replyTopical = (ReplyTopical) instance;
                replyTopical.mName = value;
              }
            });
    rc.getAttributes()
        .put(
            "profilePictureUrl",
            new StringAttribute() {
              public String get(Resource instance) {
                ReplyTopical replyTopical = (ReplyTopical) instance;
                return replyTopical.mProfileUrl;
              }

              public void set(Resource instance, String value) {
                ReplyTopical replyTopical = (ReplyTopical) instance;
                replyTopical.mProfileUrl = value;
              }
            });
    rc.getAttributes()
        .put(
            "replyTopicalId",
            new StringAttribute() {
              public String get(Resource instance) {
                ReplyTopical replyTopical = (ReplyTopical) instance;
                return replyTopical.mReplyTopicalId;
              }

              public void set(Resource instance, String value) {
                ReplyTopical replyTopical = (ReplyTopical) instance;
                replyTopical.mReplyTopicalId = value;
              }
            });
    rc.getAttributes()
        .put(
            "content",
            new StringAttribute() {
              public String get(Resource instance) {
                ReplyTopical replyTopical = (ReplyTopical) instance;
                return replyTopical.mContent;
              }

              public void set(Resource instance, String value) {
                ReplyTopical replyTopical = (ReplyTopical) instance;
                replyTopical.mContent = value;
              }
            });
    // This attribute is a DateAttribute rather than a StringAttribute, so the value arrives
    // already as a Date.
    rc.getAttributes()
        .put(
            "replyDate",
            new DateAttribute() {
              public Date get(Resource instance) {
                ReplyTopical replyTopical = (ReplyTopical) instance;
                return replyTopical.mReplyDate;
              }

              public void set(Resource instance, Date value) {
                ReplyTopical replyTopical = (ReplyTopical) instance;
                replyTopical.mReplyDate = value;
              }
            });
    return rc;
  }

  /**
   * Posts a reply as a logged-in POST to topical/reply_topical, sending topical_id,
   * reply_topical_id and content as form arguments. The same message-or-failure handling as
   * deleteReply applies.
   */
  public static void replyTopical(
      final String topicalId,
      String replyTopicalId,
      String content,
      final ReplyTopicalCallback callback) {
    RequestArgs args = new RequestArgs();
    args.put("topical_id", topicalId);
    args.put("reply_topical_id", replyTopicalId);
    args.put("content", content);
    NetRequest request =
        new NetRequest(args) {
          public String path() {
            return getRelatedPath("topical/reply_topical");
          }

          public String method() {
            return "POST";
          }

          public boolean wantsLogin() {
            return true;
          }

          public void onSuccess(Object obj) {
            if (callback != null) {
              try {
                // The cast to Response is inside the try, so an unexpected result type is reported
                // through onFailure instead of escaping the network callback.
                Response response = (Response) obj;
                callback.onSuccess(response.getMessage());
              } catch (Exception e) {
                e.printStackTrace();
                onFailure(
                    GameCommunityMain.getRString(
                        ResourcesUtil.getString("gc_unexpected_response_format")));
              }
            }
          }

          public void onFailure(String errorMsg) {
            if (callback != null) callback.onFailure(errorMsg);
            else super.onFailure(errorMsg);
          }
        };
    request.launch();
  }

  public String getContent() {
    return mContent;
  }

  public String getName() {
    return mName;
  }

  /**
   * Returns the stored array reference itself. Changes the caller makes to its contents show up in
   * this object.
   */
  public byte[] getProfileBlob() {
    return mProfileBlob;
  }

  public String getProfilePictureUrl() {
    return mProfileUrl;
  }

  public Date getReplyDate() {
    return mReplyDate;
  }

  public String getReplyTopicalId() {
    return mReplyTopicalId;
  }

  public String getUserId() {
    return mUserId;
  }

  /**
   * Only reports the flag set through setFetchingIcon. No request in this class sets it.
   */
  public boolean isFetchingIcon() {
    return isFetchingIcon;
  }

  public void setContent(String content) {
    mContent = content;
  }

  public void setFetchingIcon(boolean isFetchingIcon) {
    this.isFetchingIcon = isFetchingIcon;
  }

  public void setName(String name) {
    mName = name;
  }

  public void setProfileBlob(byte[] profileBlob) {
    mProfileBlob = profileBlob;
  }

  /**
   * The setter name differs from getProfilePictureUrl, but both use mProfileUrl, which the
   * "profilePictureUrl" attribute also writes.
   */
  public void setProfileUrl(String profileUrl) {
    mProfileUrl = profileUrl;
  }

  public void setReplyDate(Date replyDate) {
    mReplyDate = replyDate;
  }

  public void setReplyTopicalId(String replyTopicalId) {
    mReplyTopicalId = replyTopicalId;
  }

  public void setUserId(String userId) {
    mUserId = userId;
  }

  /**
   * Failure reporting comes from BaseCallback's onFailure(String), which the request methods above
   * call. Subclasses add only the success signature.
   */
  public static abstract class ReplyTopicalCallback extends BaseCallback {

    public abstract void onSuccess(String message);
  }

  /**
   * Has the same success shape as ReplyTopicalCallback: it receives the server's message string.
   */
  public static abstract class DeleteReplyCallback extends BaseCallback {

    public abstract void onSuccess(String message);
  }

  public static abstract class GetReplyTopicalCallback extends BaseCallback {

    /**
     * replyList is a raw List. Its element type is whatever ReplyTopicalListResponse produced, so
     * callers must cast elements themselves.
     */
    public abstract void onSuccess(
        Topical topical, List replyList, int pageCount, int currentPage, long totalRows);
  }
}
