/*
 * Represents one community topic as a Resource and wraps the network calls that list, publish and
 * delete topics. Each static call fills a RequestArgs map and launches an anonymous NetRequest
 * that supplies the HTTP method, the relative path and a login requirement. That request hands the
 * parsed result, or an error text, to the caller's callback. getResourceClass registers a factory
 * and a set of string and integer accessors keyed by attribute name, each reading or writing one
 * field directly. mGameId and mProfileBlob are not in that map and change only through their
 * setters.
 */
package cn.telvebex.gamecommunity.resource;

import android.text.TextUtils;

import cn.telvebex.gamecommunity.api.GameCommunityMain;
import cn.telvebex.gamecommunity.attribute.IntegerAttribute;
import cn.telvebex.gamecommunity.attribute.StringAttribute;
import cn.telvebex.gamecommunity.callback.BaseCallback;
import cn.telvebex.gamecommunity.request.NetRequest;
import cn.telvebex.gamecommunity.request.RequestArgs;
import cn.telvebex.gamecommunity.response.GameTopicalListResponse;
import cn.telvebex.gamecommunity.response.Response;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;

import java.util.List;

/**
 * Fields are package-private except the game id, the profile bytes and the icon flag, so attribute
 * accessors and same-package code can touch most state without the setters.
 */
public class Topical extends Resource {

  String mContent;
  String mCreateDate;
  private String mGameId;
  String mLastDate;
  String mName;
  /**
   * Raw image bytes kept alongside the profile URL; not exposed as an attribute, so only
   * setProfileBlob fills it.
   */
  private byte[] mProfileBlob;
  String mProfileUrl;
  int mResponseNum;
  String mTitle;
  String mTopicalId;
  int mTotalNum;
  String mUserId;
  int mViewNum;
  /**
   * Plain flag with no logic attached in this class: it starts false and changes only through
   * setIsFetchingIcon.
   */
  private boolean isFetchingIcon = false;

  /**
   * Sends only topical_id and requires a logged-in session; on success the caller gets the
   * server's message text rather than any topic data.
   */
  public static void DeleteTopicals(String topicalId, final DeleteCallback callback) {
    RequestArgs args = new RequestArgs();
    args.put("topical_id", topicalId);
    new NetRequest(args) {
      @Override
      public String method() {
        return "GET";
      }

      @Override
      public void onFailure(String message) {
        // With no callback the request's own default failure handling runs, so errors are not
        // silently lost.
        if (callback != null) {
          callback.onFailure(message);
        } else {
          super.onFailure(message);
        }
      }

      @Override
      public void onSuccess(Object result) {
        // A null callback means a successful result is simply dropped; there is no default success
        // path.
        if (callback != null) {
          try {
            // If the result is not a Response, or is null, the cast or getMessage throws and the
            // catch below turns it into a localized error.
            Response response = (Response) result;
            callback.onSuccess(response.getMessage());
          } catch (Exception e) {
            e.printStackTrace();
            // Re-enters this onFailure, which forwards to the callback since it is known non-null
            // here.
            onFailure(GameCommunityMain.getRString(
                ResourcesUtil.getString("gc_unexpected_response_format")));
          }
        }
      }

      @Override
      public String path() {
        return getRelatedPath("topical/delete_topical");
      }

      @Override
      public boolean wantsLogin() {
        return true;
      }
    }.launch();
  }

  /**
   * Same shape as the delete call, but posts its arguments and reports the server message on
   * success.
   */
  public static void ReleaseTopicals(String gameId, String content,
      final ReleaseTopicalCallback callback) {
    RequestArgs args = new RequestArgs();
    args.put("topical_title", "1");
    args.put("content", content);
    new NetRequest(args) {
      @Override
      public String method() {
        return "POST";
      }

      @Override
      public void onFailure(String message) {
        if (callback != null) {
          callback.onFailure(message);
        } else {
          super.onFailure(message);
        }
      }

      @Override
      public void onSuccess(Object result) {
        if (callback != null) {
          try {
            Response response = (Response) result;
            callback.onSuccess(response.getMessage());
          } catch (Exception e) {
            e.printStackTrace();
            onFailure(GameCommunityMain.getRString(
                ResourcesUtil.getString("gc_unexpected_response_format")));
          }
        }
      }

      @Override
      public String path() {
        return getRelatedPath("topical/release_topical");
      }

      @Override
      public boolean wantsLogin() {
        return true;
      }
    }.launch();
  }

  /**
   * Fetches one page of topics. product_id is added only when gameId is neither null nor empty, so
   * for example gameId null, pageNo 2, pageSize 20 sends just pageNo="2" and pageSize="20".
   */
  public static void getAllTopicals(String gameId, int pageNo, int pageSize,
      final GetTopicalCallback callback) {
    RequestArgs args = new RequestArgs();
    if (!TextUtils.isEmpty(gameId)) {
      args.put("product_id", gameId);
    }
    args.put("pageNo", String.valueOf(pageNo));
    args.put("pageSize", String.valueOf(pageSize));
    new NetRequest(args) {
      @Override
      public String method() {
        return "GET";
      }

      @Override
      public void onFailure(String message) {
        if (callback != null) {
          callback.onFailure(message);
        } else {
          super.onFailure(message);
        }
      }

      @Override
      public void onSuccess(Object result) {
        if (callback != null) {
          try {
            // Relies on NetRequest having parsed this endpoint into a GameTopicalListResponse; any
            // other type or a null result lands in the catch.
            GameTopicalListResponse response = (GameTopicalListResponse) result;
            List topicalList = response.getTopicalList();
            // Passes the raw, untyped list plus the paging figures straight from the response,
            // with no check that currentPage is within pageCount.
            callback.onSuccess(topicalList, response.getPageCount(), response.getCurrentPage(),
                response.getTotalRows());
          } catch (Exception e) {
            e.printStackTrace();
            onFailure(GameCommunityMain.getRString(
                ResourcesUtil.getString("gc_unexpected_response_format")));
          }
        }
      }

      @Override
      public String path() {
        return getRelatedPath("topical/game_topical_list");
      }

      @Override
      public boolean wantsLogin() {
        return true;
      }
    }.launch();
  }

  /**
   * Builds the descriptor for the "topical" resource type: factory() returns a blank Topical, and
   * each attribute entry maps an external key to one field.
   */
  public static ResourceClass getResourceClass() {
    ResourceClass rc = new ResourceClass(Topical.class, "topical") {
      @Override
      public Resource factory() {
        return new Topical();
      }
    };
    // Keys differ from field names in places, for example "uid" maps to mUserId and
    // "profilePictureUrl" to mProfileUrl, so renaming either side must keep the pair aligned.
    rc.getAttributes().put("topicalId", new StringAttribute() {
      @Override
      public String get(Resource resource) {
        // The cast throws ClassCastException if a resource of another type is passed in.
        return ((Topical) resource).mTopicalId;
      }

      @Override
      public void set(Resource resource, String value) {
        ((Topical) resource).mTopicalId = value;
      }
    });
    rc.getAttributes().put("uid", new StringAttribute() {
      @Override
      public String get(Resource resource) {
        return ((Topical) resource).mUserId;
      }

      @Override
      public void set(Resource resource, String value) {
        ((Topical) resource).mUserId = value;
      }
    });
    rc.getAttributes().put("title", new StringAttribute() {
      @Override
      public String get(Resource resource) {
        return ((Topical) resource).mTitle;
      }

      @Override
      public void set(Resource resource, String value) {
        ((Topical) resource).mTitle = value;
      }
    });
    rc.getAttributes().put("content", new StringAttribute() {
      @Override
      public String get(Resource resource) {
        return ((Topical) resource).mContent;
      }

      @Override
      public void set(Resource resource, String value) {
        ((Topical) resource).mContent = value;
      }
    });
    // Counters use IntegerAttribute so they are read and written as int, not as strings.
    rc.getAttributes().put("responseNum", new IntegerAttribute() {
      @Override
      public int get(Resource resource) {
        return ((Topical) resource).mResponseNum;
      }

      @Override
      public void set(Resource resource, int value) {
        ((Topical) resource).mResponseNum = value;
      }
    });
    rc.getAttributes().put("viewNum", new IntegerAttribute() {
      @Override
      public int get(Resource resource) {
        return ((Topical) resource).mViewNum;
      }

      @Override
      public void set(Resource resource, int value) {
        ((Topical) resource).mViewNum = value;
      }
    });
    rc.getAttributes().put("totalNum", new IntegerAttribute() {
      @Override
      public int get(Resource resource) {
        return ((Topical) resource).mTotalNum;
      }

      @Override
      public void set(Resource resource, int value) {
        ((Topical) resource).mTotalNum = value;
      }
    });
    rc.getAttributes().put("lastDate", new StringAttribute() {
      @Override
      public String get(Resource resource) {
        return ((Topical) resource).mLastDate;
      }

      @Override
      public void set(Resource resource, String value) {
        ((Topical) resource).mLastDate = value;
      }
    });
    rc.getAttributes().put("name", new StringAttribute() {
      @Override
      public String get(Resource resource) {
        return ((Topical) resource).mName;
      }

      @Override
      public void set(Resource resource, String value) {
        ((Topical) resource).mName = value;
      }
    });
    rc.getAttributes().put("profilePictureUrl", new StringAttribute() {
      @Override
      public String get(Resource resource) {
        return ((Topical) resource).mProfileUrl;
      }

      @Override
      public void set(Resource resource, String value) {
        ((Topical) resource).mProfileUrl = value;
      }
    });
    rc.getAttributes().put("createDate", new StringAttribute() {
      @Override
      public String get(Resource resource) {
        return ((Topical) resource).mCreateDate;
      }

      @Override
      public void set(Resource resource, String value) {
        ((Topical) resource).mCreateDate = value;
      }
    });
    // A fresh ResourceClass with new accessor objects is created on every call.
    return rc;
  }

  /**
   * Lists topics tied to the current user; isFriendCreated true sends friend_flag "1", false sends
   * "0", with the same paging arguments as getAllTopicals.
   */
  public static void getUserTopicals(boolean isFriendCreated, int pageNo, int pageSize,
      final GetTopicalCallback callback) {
    RequestArgs args = new RequestArgs();
    args.put("friend_flag", isFriendCreated ? "1" : "0");
    args.put("pageNo", String.valueOf(pageNo));
    args.put("pageSize", String.valueOf(pageSize));
    new NetRequest(args) {
      @Override
      public String method() {
        return "GET";
      }

      @Override
      public void onFailure(String message) {
        if (callback != null) {
          callback.onFailure(message);
        } else {
          super.onFailure(message);
        }
      }

      @Override
      public void onSuccess(Object result) {
        if (callback != null) {
          try {
            // Same response handling as getAllTopicals, since both endpoints return the same list
            // response type.
            GameTopicalListResponse response = (GameTopicalListResponse) result;
            List topicalList = response.getTopicalList();
            callback.onSuccess(topicalList, response.getPageCount(), response.getCurrentPage(),
                response.getTotalRows());
          } catch (Exception e) {
            e.printStackTrace();
            onFailure(GameCommunityMain.getRString(
                ResourcesUtil.getString("gc_unexpected_response_format")));
          }
        }
      }

      @Override
      public String path() {
        return getRelatedPath("topical/user_topical_list");
      }

      @Override
      public boolean wantsLogin() {
        return true;
      }
    }.launch();
  }

  /**
   * Success receives the server's message string; failure comes through the onFailure inherited
   * from BaseCallback.
   */
  public static abstract class DeleteCallback extends BaseCallback {
    public abstract void onSuccess(String message);
  }

  public static abstract class ReleaseTopicalCallback extends BaseCallback {
    public abstract void onSuccess(String message);
  }

  /**
   * total is a long while pageCount and currentPage are int, matching the response's getTotalRows,
   * getPageCount and getCurrentPage values.
   */
  public static abstract class GetTopicalCallback extends BaseCallback {
    public abstract void onSuccess(List topicalList, int pageCount, int currentPage, long total);
  }

  public String getContent() {
    return mContent;
  }

  public String getCreateDate() {
    return mCreateDate;
  }

  public String getGameId() {
    return mGameId;
  }

  public String getLastDate() {
    return mLastDate;
  }

  public String getName() {
    return mName;
  }

  /**
   * Returns the stored array itself, so changes made by a caller show up in this object.
   */
  public byte[] getProfileBlob() {
    return mProfileBlob;
  }

  public String getProfileUrl() {
    return mProfileUrl;
  }

  public int getResponseNum() {
    return mResponseNum;
  }

  public String getTitle() {
    return mTitle;
  }

  public String getTopicalId() {
    return mTopicalId;
  }

  public int getTotalNum() {
    return mTotalNum;
  }

  public String getUserId() {
    return mUserId;
  }

  public int getViewNum() {
    return mViewNum;
  }

  public boolean isFetchingIcon() {
    return isFetchingIcon;
  }

  public void setContent(String content) {
    mContent = content;
  }

  public void setCreateDate(String date) {
    mCreateDate = date;
  }

  public void setGameId(String gameId) {
    mGameId = gameId;
  }

  public void setIsFetchingIcon(boolean isFetchingIcon) {
    this.isFetchingIcon = isFetchingIcon;
  }

  public void setLastDate(String date) {
    mLastDate = date;
  }

  public void setName(String name) {
    mName = name;
  }

  /**
   * Keeps the passed reference; later changes to the caller's array are seen here.
   */
  public void setProfileBlob(byte[] profileBlob) {
    mProfileBlob = profileBlob;
  }

  public void setProfileUrl(String url) {
    mProfileUrl = url;
  }

  public void setResponseNum(int num) {
    mResponseNum = num;
  }

  public void setTitle(String title) {
    mTitle = title;
  }

  public void setTopicalId(String topicalId) {
    mTopicalId = topicalId;
  }

  public void setTotalNum(int num) {
    mTotalNum = num;
  }

  public void setUserId(String userId) {
    mUserId = userId;
  }

  public void setViewNum(int num) {
    mViewNum = num;
  }

}
