/*
 * Shows paged results of a user search whose conditions arrive as intent extras. onCreate builds a
 * condition User and an adapter with add-friend buttons over mUserItems, then requests the first
 * page. Reaching the last row while idle, or with all rows on screen, requests the next page
 * through getNextPage, and mIsFethingData keeps requests from overlapping. A failed request closes
 * the screen. So does an empty page, on any page.
 */
package cn.telvebex.gamecommunity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;

import cn.telvebex.gamecommunity.adapter.SearchUserResultListAdapter;
import cn.telvebex.gamecommunity.resource.User;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * 好友搜索结果呈现
 */
public class SearchUserResultActivity extends BaseActivity implements OnScrollListener {

    /**
     * Number of users requested per page.
     */
    private static final int PAGE_SIZE = 10;
    /**
     * True between the start of findUsers and either callback.
     */
    boolean mIsFethingData = false;
    
    private ListView mLvResults;
    
    // 查询条件信息
    private User mConditionUser;
    /**
     * The adapter reads this same list (setItems), so appending here and notifying the adapter is
     * how rows appear.
     */
    List mUserItems = new ArrayList();
    
    SearchUserResultListAdapter mSearchUserResultListAdapter;

    /**
     * Sends the search conditions with the page number. Page state is stored before the empty
     * check, so it is updated even when the screen then closes.
     */
    private void findUsers(int pageIndex) {
        mIsFethingData = true;
        User.findUser(mConditionUser, pageIndex, PAGE_SIZE, new User.UserListCallback() {
        
            public void onSuccess(List userList, int pageCount, int currentPage) {
                mPageCount = pageCount;
                mCurrentPage = currentPage;
                mIsFethingData = false;
                
                // A null or empty page shows the empty-search message and finishes, with no rows
                // appended.
                if (userList == null || userList.isEmpty()) {
                    Util.showMessage(SearchUserResultActivity.this, ResourcesUtil.getString("gc_search_user_empty"));
                    finish();
                    return;
                }
                
                mUserItems.addAll(userList);
                mSearchUserResultListAdapter.setShowHeader(true);
                // The footer offers another page only while mCurrentPage < mPageCount, e.g. true
                // for 1 of 2 and false for 2 of 2.
                mSearchUserResultListAdapter.setHasNextPage(mCurrentPage < mPageCount);
                mSearchUserResultListAdapter.notifyDataSetChanged();
            }
        
            public void onFailure(String err) {
                Util.showMessage(SearchUserResultActivity.this, err);
                mIsFethingData = false;
                finish();
            }
        
        });
    }
    
    /**
     * Asks for mCurrentPage + 1 only if no request is running, more pages exist, the list is not
     * empty and the last visible position is the adapter's last index. -1 means no visible
     * position.
     */
    private void getNextPage() {
        if (!mIsFethingData && mCurrentPage < mPageCount && mSearchUserResultListAdapter != null
                && mPosition != -1 && mPosition == mSearchUserResultListAdapter.getCount() - 1 && mUserItems.size() > 0) {
            findUsers(mCurrentPage + 1);
        }
    }
    
    /**
     * Also runs after a landscape reset to re-attach the listener and adapter to the view found
     * again.
     */
    private void initControl() {
        mLvResults = (ListView) findViewById(ResourcesUtil.getId("gcLvResults"));
        mLvResults.setOnScrollListener(this);
        mLvResults.setAdapter(mSearchUserResultListAdapter);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(ResourcesUtil.getLayout("gc_activity_user_search_result"));
        initTitle(getString(ResourcesUtil.getString("gc_friend_title_search_result")));

        Intent intent = getIntent();
        // Each search field comes from an extra of the same name, so a missing extra leaves that
        // field null.
        mConditionUser = new User();
        mConditionUser.setTel(intent.getStringExtra("tel"));
        mConditionUser.setName(intent.getStringExtra("name"));
        mConditionUser.setProvince(intent.getStringExtra("province"));
        mConditionUser.setCity(intent.getStringExtra("city"));
        mConditionUser.setSex(intent.getStringExtra("sex"));
        
        // The adapter is created and bound to the list before initControl so setAdapter gets a
        // non-null adapter.
        mUserItems.clear();
        mSearchUserResultListAdapter = new SearchUserResultListAdapter(this);
        mSearchUserResultListAdapter.setItems(mUserItems);
        mSearchUserResultListAdapter.setShowButtonForAddFriend(true);
        
        initControl();
        
        // Starts from whatever page mCurrentPage holds when the screen is created.
        findUsers(mCurrentPage);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // When all rows fit on screen the list may never scroll to idle, so loading is triggered
        // here instead. Lists of zero or one row are ignored.
        if (visibleItemCount == totalItemCount && totalItemCount > 1) {
            mPosition = view.getLastVisiblePosition();
            getNextPage();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Dragging or flinging marks the adapter busy. Going idle clears the flag, redraws and
        // checks for the last row.
        switch (scrollState) {
            // 当不滚动的时候
            case OnScrollListener.SCROLL_STATE_IDLE:
                mSearchUserResultListAdapter.setBusy(false);
                mSearchUserResultListAdapter.notifyDataSetChanged();
                mPosition = view.getLastVisiblePosition();
                getNextPage();
                break;
            // 当用户触屏拖动的时候
            case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
            // 由于用户的操作,屏幕产生惯性滑动的时候
            case OnScrollListener.SCROLL_STATE_FLING:
                mSearchUserResultListAdapter.setBusy(true);
                break;
            default:
                break;
        }
    }

    /**
     * Rebinds the list after the landscape layout reset. The portrait reset only calls super.
     */
    protected void onUIResetedWhenLandscape() {
        super.onUIResetedWhenLandscape();

        initControl();
    }

    protected void onUIResetedWhenPortrait() {
        super.onUIResetedWhenPortrait();
    }

    /**
     * Clears the shared result list and releases the adapter.
     */
    public void release() {
        mUserItems.clear();
        mSearchUserResultListAdapter.release();
    }
}
