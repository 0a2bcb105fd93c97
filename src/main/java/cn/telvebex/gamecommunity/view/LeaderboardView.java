/*
 * Shows leaderboard categories as a two-level tree. The main list shows root categories, and each
 * non-leaf root gets its own child adapter filled with the categories whose parent is that root's
 * leaderboard id. The flat list of all categories lives in mCategories, and the roots live in
 * mCategoriesDisplayed, which the main adapter is bound to. initView seeds mCategories from the
 * caller and calls refresh, which displays them or, when there are none, fetches them through
 * LeaderboardCategory.getLeaderboards. A successful fetch replaces mCategories, redraws the list,
 * and copies the result into a CommunityActivity host's category list.
 */
package cn.telvebex.gamecommunity.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.telvebex.gamecommunity.adapter.LeaderboardCategoryAdapter;
import cn.telvebex.gamecommunity.adapter.LeaderboardCategoryChildAdapter;
import cn.telvebex.gamecommunity.resource.LeaderboardCategory;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.Util;

import java.util.ArrayList;
import java.util.List;

public class LeaderboardView extends BaseView implements OnScrollListener {

    /**
     * Flat list of categories at every level; setCategories can replace this reference with the
     * list a fetch returned.
     */
    private List mCategories = new ArrayList();
    private ListView mLvLeaderboardCategories;
    LeaderboardCategoryAdapter mAdapter;
    /**
     * Holds only the root categories; the adapter is bound to this exact list, so the code clears
     * and refills it rather than replacing it.
     */
    private List mCategoriesDisplayed = new ArrayList();
    boolean mIsFetchingData = false;

    public LeaderboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LeaderboardView(Context context) {
        super(context);
    }

    /**
     * Builds the root rows from the given list but fills each child adapter from getCategories().
     * The two are the same list on both calling paths, since refresh passes getCategories() and
     * the success callback first stores its list with setCategories.
     */
    final void displayCategory(List categories) {
        mCategoriesDisplayed.clear();
        // 顶层分类的父节点为 "-1"
        List rootCategories = getChildCategories(categories, "-1");
        if (rootCategories != null) {
            mCategoriesDisplayed.addAll(rootCategories);
        }
        for (Object item : mCategoriesDisplayed) {
            LeaderboardCategory c = (LeaderboardCategory)item;
            // A non-zero leaf flag marks a category with children: a root whose leaderboard id is
            // "12" gets a child adapter holding every category whose parent is "12".
            if (c.getLeafNode() != 0) {
                c.setAdapter(new LeaderboardCategoryChildAdapter(mContext));
                c.getAdapter().setItems(getChildCategories(getCategories(), c.getLeaderboardId()));
                c.getAdapter().setShowHeader(true);
            }
        }

        mAdapter.setShowHeader(true);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Returns null for a null or empty input, and otherwise a new, possibly empty list of the
     * categories whose parent equals node. For parents "-1", "12", "-1" and node "-1", it returns
     * the first and the third.
     */
    private List getChildCategories(List categor, String node) {
        List c = categor;
        if (c == null || c.isEmpty())
            return null;
        ArrayList al = new ArrayList();
        for (Object item : c) {
            LeaderboardCategory category = (LeaderboardCategory)item;
            if (node.equals(category.getParent()))
                al.add(category);
        }

        return al;
    }

    private void getLeaderboards() {
        mIsFetchingData = true;
        LeaderboardCategory.getLeaderboards(new LeaderboardCategory.LeaderboardCallback() {

            @Override
            public void onFailure(String msg) {
                mIsFetchingData = false;
                Util.showMessage(mContext, msg);
                // On failure the current category list is cleared in place, while success replaces
                // the reference.
                getCategories().clear();
                mAdapter.setShowHeader(true);
                mAdapter.notifyDataChanged(true);
            }

            @Override
            public void onSuccess(List categorys) {
                mIsFetchingData = false;
                setCategories(categorys);
                displayCategory(categorys);
                // When the host is a CommunityActivity, its category list is overwritten with the
                // fetched categories, so the activity holds the same categories this view now
                // shows.
                if (mActivity instanceof cn.telvebex.gamecommunity.activity.CommunityActivity) {
                    cn.telvebex.gamecommunity.activity.CommunityActivity activity = (cn.telvebex.gamecommunity.activity.CommunityActivity)mActivity;
                    activity.getCategories().clear();
                    activity.getCategories().addAll(categorys);
                }
            }
        });
    }

    @Override
    public void refresh() {
        if (getCategories() == null || getCategories().isEmpty()) {
            fetchData();
        } else {
            displayCategory(getCategories());
        }
    }

    @Override
    public void fetchData() {
        // 如果一直处于加载数据状态时，不做任何操作
        if (mIsFetchingData) {
            return;
        }

        // 清空数据
        mCategories.clear();
        mCategoriesDisplayed.clear();

        mAdapter.setShowHeader(false);
        mAdapter.notifyDataSetChanged();

        getLeaderboards();
    }

    @Override
    public void release() {
        mCategories.clear();
        mCategoriesDisplayed.clear();
        mAdapter.release();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    public List getCategories() {
        return mCategories;
    }

    public void setCategories(List categories) {
        mCategories = categories;
    }

    /**
     * categories must not be null; its elements are copied into mCategories, so later changes to
     * the caller's list do not reach this view.
     */
    public void initView(List categories) {
        mLvLeaderboardCategories = (ListView)findViewById(ResourcesUtil.getId("gcLvCategories"));
        mCategories.clear();
        mCategories.addAll(categories);
        mAdapter = new LeaderboardCategoryAdapter(mContext);
        mAdapter.setItems(mCategoriesDisplayed);
        mLvLeaderboardCategories.setAdapter(mAdapter);
        mLvLeaderboardCategories.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                LeaderboardCategory category = (LeaderboardCategory)parent.getItemAtPosition(position);
                if (category != null) {
                    // A zero leaf flag opens LeaderboardScoreActivity with the category's type and
                    // id; any other category only flips its expanded state and redraws.
                    if (category.getLeafNode() == 0) {
                        Intent intent = new Intent(mContext, cn.telvebex.gamecommunity.activity.LeaderboardScoreActivity.class);
                        intent.putExtra("leaderboard_type", category.getLeaderboardType());
                        intent.putExtra("leaderboard_id", category.getLeaderboardId());
                        mContext.startActivity(intent);
                    } else {
                        category.setIsExpanse(!category.isExpanse());
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
        refresh();
    }

}
