/*
 * Models one leaderboard category and fetches the list of them from the server. getLeaderboards
 * launches a GET request that wants a login, then hands the parsed categories or a failure message
 * to a LeaderboardCallback. getResourceClass describes the type to the resource layer: a factory
 * that builds empty instances, plus named attributes that read and write the fields directly. The
 * expansion flag and child adapter live only on the object and are not among those attributes.
 */
package cn.telvebex.gamecommunity.resource;

import android.graphics.drawable.Drawable;

import cn.telvebex.gamecommunity.adapter.LeaderboardCategoryChildAdapter;
import cn.telvebex.gamecommunity.api.GameCommunityMain;
import cn.telvebex.gamecommunity.attribute.IntegerAttribute;
import cn.telvebex.gamecommunity.attribute.StringAttribute;
import cn.telvebex.gamecommunity.callback.BaseCallback;
import cn.telvebex.gamecommunity.request.NetRequest;
import cn.telvebex.gamecommunity.response.LeaderboardCategoryResponse;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;

import java.util.List;

public class LeaderboardCategory extends Resource {

    String mDescription;
    String mLeaderboardId;
    int mLeaderboardType;
    int mLeafNode;
    String mParent;
    String mTitle;
    /**
     * Start and end times are kept as strings and have no public getter or setter, so they are
     * read and written only through the startTime and endTime attributes registered in
     * getResourceClass.
     */
    String mStartTime;
    String mEndTime;

    /**
     * Starts collapsed; neither this flag nor the adapter is registered as an attribute, so the
     * named attributes never read or write them.
     */
    private boolean mIsExpanse = false;
    private LeaderboardCategoryChildAdapter mAdapter;

    /**
     * Used by the factory in getResourceClass; every field starts at its default until attributes
     * or setters fill it.
     */
    public LeaderboardCategory() {

    }

    /**
     * Builds a category directly from its parts through the setters; the leaderboard id, parent,
     * leaf node and times keep their defaults.
     */
    public LeaderboardCategory(int type, LeaderboardCategoryChildAdapter adapter, Drawable icon,
                               String title, String description) {
        setLeaderboardType(type);
        setTitle(title);
        setDescription(description);
        setAdapter(adapter);
    }

    /**
     * Fetches the leaderboard category list; with a null callback the request still runs but
     * nothing is reported.
     */
    public static void getLeaderboards(final LeaderboardCallback callback) {
        NetRequest request = new NetRequest() {

            @Override
            public String method() {
                return "GET";
            }

            @Override
            public void onFailure(String description) {
                // The base failure handling runs first, then the caller is told; a null callback
                // only skips the second step.
                super.onFailure(description);
                if (callback != null)
                    callback.onFailure(description);
            }

            @Override
            public void onSuccess(Object response) {
                if (callback != null) {
                    // The try covers both the cast and callback.onSuccess, so a wrong response
                    // type, an error from getLeaderboardCategories or an exception thrown by the
                    // callback itself all become onFailure with the localized unexpected-format
                    // message.
                    try {
                        callback.onSuccess(((LeaderboardCategoryResponse) response).getLeaderboardCategories());
                    } catch (Exception e) {
                        onFailure(GameCommunityMain.getRString(ResourcesUtil.getString("gc_unexpected_response_format")));
                    }
                }
            }

            @Override
            public String path() {
                // Resolved through getRelatedPath, unlike MasterCategory, which returns a fixed
                // path.
                return getRelatedPath("leaderboards/game_type_leaderboard_list");
            }

            @Override
            public boolean wantsLogin() {
                return true;
            }
        };
        // Nothing is returned; the outcome arrives later through onSuccess or onFailure above.
        request.launch();
    }

    /**
     * Registers the descriptor under the name "leaderboard". Each put maps a key to a get/set pair
     * over one field, so code holding the descriptor can read and write fields by name; some keys
     * differ from field names, e.g. "type" maps to mLeaderboardType.
     */
    public static ResourceClass getResourceClass() {
        ResourceClass rc = new ResourceClass(LeaderboardCategory.class, "leaderboard") {
            @Override
            public Resource factory() {
                return new LeaderboardCategory();
            }
        };

        // Each accessor casts its Resource argument to LeaderboardCategory, so passing any other
        // resource type throws ClassCastException.
        rc.getAttributes().put("leaderboardId", new StringAttribute() {
            @Override
            public String get(Resource resource) {
                return ((LeaderboardCategory) resource).mLeaderboardId;
            }

            @Override
            public void set(Resource resource, String value) {
                ((LeaderboardCategory) resource).mLeaderboardId = value;
            }
        });

        rc.getAttributes().put("type", new IntegerAttribute() {
            @Override
            public int get(Resource resource) {
                return ((LeaderboardCategory) resource).mLeaderboardType;
            }

            @Override
            public void set(Resource resource, int value) {
                ((LeaderboardCategory) resource).mLeaderboardType = value;
            }
        });

        rc.getAttributes().put("parent", new StringAttribute() {
            @Override
            public String get(Resource resource) {
                return ((LeaderboardCategory) resource).mParent;
            }

            @Override
            public void set(Resource resource, String value) {
                ((LeaderboardCategory) resource).mParent = value;
            }
        });

        rc.getAttributes().put("title", new StringAttribute() {
            @Override
            public String get(Resource resource) {
                return ((LeaderboardCategory) resource).mTitle;
            }

            @Override
            public void set(Resource resource, String value) {
                ((LeaderboardCategory) resource).mTitle = value;
            }
        });

        rc.getAttributes().put("description", new StringAttribute() {
            @Override
            public String get(Resource resource) {
                return ((LeaderboardCategory) resource).mDescription;
            }

            @Override
            public void set(Resource resource, String value) {
                ((LeaderboardCategory) resource).mDescription = value;
            }
        });

        rc.getAttributes().put("startTime", new StringAttribute() {
            @Override
            public String get(Resource resource) {
                return ((LeaderboardCategory) resource).mStartTime;
            }

            @Override
            public void set(Resource resource, String value) {
                ((LeaderboardCategory) resource).mStartTime = value;
            }
        });

        rc.getAttributes().put("endTime", new StringAttribute() {
            @Override
            public String get(Resource resource) {
                return ((LeaderboardCategory) resource).mEndTime;
            }

            @Override
            public void set(Resource resource, String value) {
                ((LeaderboardCategory) resource).mEndTime = value;
            }
        });

        rc.getAttributes().put("leafNode", new IntegerAttribute() {
            @Override
            public int get(Resource resource) {
                return ((LeaderboardCategory) resource).mLeafNode;
            }

            @Override
            public void set(Resource resource, int value) {
                ((LeaderboardCategory) resource).mLeafNode = value;
            }
        });

        return rc;
    }

    public LeaderboardCategoryChildAdapter getAdapter() {
        return mAdapter;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getLeaderboardId() {
        return mLeaderboardId;
    }

    public int getLeaderboardType() {
        return mLeaderboardType;
    }

    public int getLeafNode() {
        return mLeafNode;
    }

    public String getParent() {
        return mParent;
    }

    public String getTitle() {
        return mTitle;
    }

    public boolean isExpanse() {
        return mIsExpanse;
    }

    public void setAdapter(LeaderboardCategoryChildAdapter mAdapter) {
        this.mAdapter = mAdapter;
    }

    public void setDescription(String mDescription) {
        this.mDescription = mDescription;
    }

    public void setIsExpanse(boolean mIsExpanse) {
        this.mIsExpanse = mIsExpanse;
    }

    public void setLeaderboardId(String mLeaderboardId) {
        this.mLeaderboardId = mLeaderboardId;
    }

    public void setLeaderboardType(int mLeaderboardType) {
        this.mLeaderboardType = mLeaderboardType;
    }

    public void setLeafNode(int mLeafNode) {
        this.mLeafNode = mLeafNode;
    }

    public void setParent(String mParent) {
        this.mParent = mParent;
    }

    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    /**
     * Receives the untyped list returned by getLeaderboardCategories; failures arrive through
     * onFailure, inherited from BaseCallback.
     */
    public static abstract class LeaderboardCallback extends BaseCallback {

        public abstract void onSuccess(List categories);

    }

}
