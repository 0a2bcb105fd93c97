/*
 * Models one master category and fetches the list of them from the server. getMasterCategor
 * launches a GET request that wants a login, sends it to a fixed path and passes the parsed list
 * or a failure message to a MasterCategoryCallback. getResourceClass registers the type under the
 * name "masterType" with a factory and four string attributes that read and write the fields
 * directly.
 */
package cn.telvebex.gamecommunity.resource;

import cn.telvebex.gamecommunity.api.GameCommunityMain;
import cn.telvebex.gamecommunity.attribute.StringAttribute;
import cn.telvebex.gamecommunity.callback.BaseCallback;
import cn.telvebex.gamecommunity.request.NetRequest;
import cn.telvebex.gamecommunity.response.MasterCategoryResponse;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;

import java.util.List;

public class MasterCategory extends Resource {

    String mCategoryKey;
    String mTitle;
    String mDescription;
    /**
     * Kept as a plain string; it is set only through the setter or the requestPath attribute, and
     * nothing here issues a request with it.
     */
    String mRequestPath;

    /**
     * Returns after launching the request; with a null callback the request still runs but its
     * result is dropped.
     */
    public static void getMasterCategor(final MasterCategoryCallback callback) {
        NetRequest request = new NetRequest() {

            @Override
            public String method() {
                return "GET";
            }

            @Override
            public void onFailure(String description) {
                // Base failure handling runs before the caller is notified.
                super.onFailure(description);
                if (callback != null)
                    callback.onFailure(description);
            }

            @Override
            public void onSuccess(Object response) {
                if (callback != null) {
                    List categories;
                    // Only the cast and getMasterCategories sit in the try. On failure the
                    // localized unexpected-format message goes to onFailure, and the return keeps
                    // callback.onSuccess from also running; an exception from callback.onSuccess
                    // itself is not caught here.
                    try {
                        categories = ((MasterCategoryResponse) response).getMasterCategories();
                    } catch (Exception e) {
                        onFailure(GameCommunityMain.getRString(ResourcesUtil.getString("gc_unexpected_response_format")));
                        return;
                    }
                    callback.onSuccess(categories);
                }
            }

            @Override
            public String path() {
                // An absolute path, not built through getRelatedPath as LeaderboardCategory does.
                return "/op/gameMaster/master_category_list";
            }

            @Override
            public boolean wantsLogin() {
                return true;
            }
        };
        request.launch();
    }

    public static ResourceClass getResourceClass() {
        // The factory returns an empty MasterCategory; every attribute accessor casts its Resource
        // argument to MasterCategory, so passing another resource type throws ClassCastException.
        ResourceClass rc = new ResourceClass(MasterCategory.class, "masterType") {
            @Override
            public Resource factory() {
                return new MasterCategory();
            }
        };

        rc.getAttributes().put("categoryKey", new StringAttribute() {
            @Override
            public String get(Resource resource) {
                return ((MasterCategory) resource).mCategoryKey;
            }

            @Override
            public void set(Resource resource, String value) {
                ((MasterCategory) resource).mCategoryKey = value;
            }
        });

        rc.getAttributes().put("title", new StringAttribute() {
            @Override
            public String get(Resource resource) {
                return ((MasterCategory) resource).mTitle;
            }

            @Override
            public void set(Resource resource, String value) {
                ((MasterCategory) resource).mTitle = value;
            }
        });

        rc.getAttributes().put("description", new StringAttribute() {
            @Override
            public String get(Resource resource) {
                return ((MasterCategory) resource).mDescription;
            }

            @Override
            public void set(Resource resource, String value) {
                ((MasterCategory) resource).mDescription = value;
            }
        });

        rc.getAttributes().put("requestPath", new StringAttribute() {
            @Override
            public String get(Resource resource) {
                return ((MasterCategory) resource).mRequestPath;
            }

            @Override
            public void set(Resource resource, String value) {
                ((MasterCategory) resource).mRequestPath = value;
            }
        });

        return rc;
    }

    public String getCategoryKey() {
        return mCategoryKey;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getRequestPath() {
        return mRequestPath;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setCategoryKey(String mCategoryKey) {
        this.mCategoryKey = mCategoryKey;
    }

    public void setDescription(String mDescription) {
        this.mDescription = mDescription;
    }

    public void setRequestPath(String mRequestPath) {
        this.mRequestPath = mRequestPath;
    }

    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    /**
     * Receives the untyped list from getMasterCategories; onFailure comes from BaseCallback.
     */
    public static abstract class MasterCategoryCallback extends BaseCallback {

        public abstract void onSuccess(List categories);

    }

}
