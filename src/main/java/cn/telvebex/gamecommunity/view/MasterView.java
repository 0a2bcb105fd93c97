/*
 * Shows the list of expert categories, loaded from MasterCategory.getMasterCategor on every
 * refresh with nothing cached locally. initView binds the adapter to mCategories and calls
 * refresh, which goes straight to fetchData. fetchData clears the list, hides the header and
 * starts the request unless one is already pending. Both callbacks clear mIsFetchingData and show
 * the header again, and the success path refills mCategories in place. Tapping a category opens
 * MasterListActivity with its key, title and request path.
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

import cn.telvebex.gamecommunity.activity.MasterListActivity;
import cn.telvebex.gamecommunity.adapter.MasterCategoryAdapter;
import cn.telvebex.gamecommunity.resource.MasterCategory;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.Util;

import java.util.ArrayList;
import java.util.List;

public class MasterView extends BaseView implements OnScrollListener {

    private ListView mLvMasterCategories;// 专家分类列表视图
    /**
     * Bound to the adapter in initView, so it is only ever cleared and refilled, never replaced.
     */
    List mCategories = new ArrayList();// 专家分类列表
    MasterCategoryAdapter mAdapter;// 专家分类列表适配器
    /**
     * Set in getMasterCategoies and cleared in both callbacks, so a failed request does not leave
     * later refreshes blocked.
     */
    boolean mIsFetchingData = false;// 判断专家分类是否已经加载新的数据的标识

    public MasterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MasterView(Context context) {
        super(context);
    }

    @Override
    public void refresh() {
        fetchData();
    }

    @Override
    public void fetchData() {

        // 如果已经去请求新的专家分类数据时不进行任何操作
        if (mIsFetchingData) {
            return;
        }

        // 清除内存中数据
        mCategories.clear();

        mAdapter.setShowHeader(false);
        mAdapter.notifyDataSetChanged();

        getMasterCategoies();
    }

    private void getMasterCategoies() {
        // The flag is set here rather than in fetchData, so it covers every path that starts this
        // request.
        mIsFetchingData = true;
        MasterCategory.getMasterCategor(new MasterCategory.MasterCategoryCallback() {

            @Override
            public void onSuccess(List categories) {
                mIsFetchingData = false;
                // Clearing again before filling means the list holds exactly the categories of the
                // latest response.
                mCategories.clear();
                mCategories.addAll(categories);

                mAdapter.setShowHeader(true);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String msg) {
                mIsFetchingData = false;
                Util.showMessage(mContext, msg);
                // On failure the list is left empty rather than showing older categories.
                mCategories.clear();
                
                mAdapter.setShowHeader(true);
                mAdapter.notifyDataChanged(true);
            }

        });

    }

    @Override
    public void release() {
        mCategories.clear();
        mAdapter.release();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    public void initView() {

        mLvMasterCategories = (ListView)findViewById(ResourcesUtil.getId("gcLvCategories"));
        mCategories.clear();
        mAdapter = new MasterCategoryAdapter(mContext);
        mAdapter.setItems(mCategories);
        // 专家分类列表
        mLvMasterCategories.setAdapter(mAdapter);
        // 专家分类列表项点击监听器，监听如果点击事件发生，则进入相应的专家列表页面
        mLvMasterCategories.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                // A null item is ignored; the three extras tell MasterListActivity which category
                // to load and what title to show.
                MasterCategory category = (MasterCategory)parent.getItemAtPosition(position);
                if (category != null) {
                    Intent intent = new Intent(mContext, MasterListActivity.class);
                    intent.putExtra("master_type", category.getCategoryKey());
                    intent.putExtra("master_type_name", category.getTitle());
                    intent.putExtra("master_url", category.getRequestPath());
                    mContext.startActivity(intent);
                }
            }
        });
        // refresh runs after the adapter is created and bound, because fetchData uses mAdapter
        // immediately.
        refresh();
    }

}
