/*
 * Lets the user pick one friend as a message receiver from a paged friends list. onCreate binds an
 * adapter to mUsers, wires the list view and asks for page 1. Later pages load when the last row
 * is visible, either once scrolling goes idle or when every row already fits on screen.
 * mIsFetchingData allows only one request at a time. Tapping a user hands that user's id and name
 * back to the caller as the activity result and closes the screen.
 */
package cn.telvebex.gamecommunity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import cn.telvebex.gamecommunity.adapter.UserListAdapter;
import cn.telvebex.gamecommunity.resource.User;
import cn.telvebex.gamecommunity.utility.Const;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.Util;
import cn.telvebex.gamecommunity.view.MessageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 发送短消息时，搜索用户
 */
public class SearchUserForMessageActivity extends BaseActivity implements OnScrollListener {

    private ListView mLvUsers;
    /**
     * The adapter reads this same list (setItems(mUsers)), so the list view changes by clearing or
     * appending here and then notifying the adapter.
     */
    List mUsers = new ArrayList();
    UserListAdapter mAdapterUser;

    private static final int PAGE_SIZE = 10;
    /**
     * mPageCount and mCurrentPage are overwritten by each successful response and decide whether
     * getNextPage may request another page.
     */
    int mPageCount = 1;
    int mCurrentPage = 1;
    /**
     * Set when a request starts and cleared in both callbacks.
     */
    boolean mIsFetchingData = false;
    /**
     * Last visible position recorded by the scroll callbacks; getNextPage compares it with the
     * adapter's last index.
     */
    private int mPosition = 0;

    /**
     * Restarts from page 1 and does nothing while a request is in flight. Old rows are cleared
     * first so the new pages are not appended after them.
     */
    private void fetchData() {
        if (!mIsFetchingData) {
            mUsers.clear();
            // 等待数据时不显示footer
            mAdapterUser.setShowHeader(false);
            mAdapterUser.notifyDataSetChanged();
            getFriends(1);
        }
    }
    
    /**
     * Appends PAGE_SIZE friends of the requested page on success. On failure mUsers is left as it
     * was, so pages already loaded stay visible.
     */
    private void getFriends(int pageIndex) {
        mIsFetchingData = true;
        User.getFriends(null, pageIndex, PAGE_SIZE, new User.UserListCallback() {

            public void onFailure(String err) {
                Util.showMessage(SearchUserForMessageActivity.this, err);
                mAdapterUser.setShowHeader(true);
                mAdapterUser.notifyDataChanged(true);
                mIsFetchingData = false;
            }

            public void onSuccess(List friendList, int pageCount, int currentPage) {
                mPageCount = pageCount;
                mCurrentPage = currentPage;
                mIsFetchingData = false;
                mUsers.addAll(friendList);
                mAdapterUser.setShowHeader(true);
                // For example, page 2 of 3 still has a next page, while page 3 of 3 does not.
                mAdapterUser.setHasNextPage(mCurrentPage < mPageCount);
                mAdapterUser.notifyDataSetChanged();
            }
        });
    }
    
    /**
     * Loads mCurrentPage + 1 only when idle, when more pages exist, when the list is not empty and
     * when the recorded position is the adapter's last row. -1 means no visible position.
     */
    private void getNextPage() {
        if (!mIsFetchingData && mCurrentPage < mPageCount && mAdapterUser != null
                && mPosition != -1 && mPosition == mAdapterUser.getCount() - 1 && mUsers.size() > 0) {
            getFriends(mCurrentPage + 1);
        }
    }

    private void initControl() {
        // Runs again after a landscape reset, so the listeners and the adapter are re-attached to
        // the newly found list view.
        mLvUsers = (ListView) findViewById(ResourcesUtil.getId("gcLvUsers"));
        mLvUsers.setOnScrollListener(this);
    	mLvUsers.setAdapter(mAdapterUser);
		mLvUsers.setOnItemClickListener(new OnItemClickListener() {
		
		    @Override
		    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		        User item = (User) parent.getItemAtPosition(position);
		        // A row with no User behind it closes the screen without setting a result.
		        if (item == null) {
		            SearchUserForMessageActivity.this.finish();
		            return;
		        }
		        
		        // The intent only carries extras through setResult and is never started. The
		        // caller reads userId and userName under RESULT_CODE_MESSAGE_RECEIVER.
		        Intent intent = new Intent(SearchUserForMessageActivity.this, MessageView.class);
				intent.putExtra("userId", item.getUserId());
				intent.putExtra("userName", item.getName());
		        setResult(Const.RESULT_CODE_MESSAGE_RECEIVER, intent);
		        finish();
		    }
		
		});
    }

    /**
     * Reloads the list from the first page.
     */
    private void refresh() {
        fetchData();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(ResourcesUtil.getLayout("gc_activity_message_user_select"));
        initTitle(getString(ResourcesUtil.getString("gc_message_receiver")));
        
        mUsers.clear();
        // The adapter must exist before initControl calls setAdapter and before fetchData uses it.
        mAdapterUser = new UserListAdapter(this);
        mAdapterUser.setActivity(SearchUserForMessageActivity.this);
        mAdapterUser.setItems(mUsers);
        
        initControl();
        
        fetchData();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // When every row fits on screen the list may never go idle after a scroll, so this path
        // checks for the next page instead. Lists with zero or one row are skipped.
        if (visibleItemCount == totalItemCount && totalItemCount > 1) {
            mPosition = view.getLastVisiblePosition();
            getNextPage();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Touch or fling marks the adapter busy. Going idle clears the flag, redraws the rows and
        // checks whether the last row was reached.
        switch (scrollState) {
            // 当不滚动的时候
            case OnScrollListener.SCROLL_STATE_IDLE:
                mAdapterUser.setBusy(false);
                mAdapterUser.notifyDataSetChanged();
                mPosition = view.getLastVisiblePosition();
                getNextPage();
                break;
            // 当用户触屏拖动的时候
            case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
            // 由于用户的操作,屏幕产生惯性滑动的时候
            case OnScrollListener.SCROLL_STATE_FLING:
                mAdapterUser.setBusy(true);
                break;
            default:
                break;
        }
    }

    /**
     * After the landscape layout reset, initControl rebinds the list. The portrait reset only
     * calls super.
     */
    protected void onUIResetedWhenLandscape() {
        super.onUIResetedWhenLandscape();

        initControl();
    }

    protected void onUIResetedWhenPortrait() {
        super.onUIResetedWhenPortrait();
    }

    /**
     * Empties the list shared with the adapter and then releases the adapter.
     */
    public void release() {
        mUsers.clear();
        mAdapterUser.release();
    }
}
