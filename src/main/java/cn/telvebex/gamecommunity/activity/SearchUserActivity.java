/*
 * Lets the user pick other users from paged lists and returns the chosen ids and names to the
 * caller as comma-joined strings. Each of two tabs owns a list and an adapter. A tab click puts
 * that adapter in the ListView and calls fetchData, which starts a page-1 load (friends only, or
 * game users by tab); a per-tab fetching flag blocks overlapping loads. Scrolling to the last row
 * calls getNextPage, which picks the search, friend or game-user loader for page mCurrentPage + 1.
 * Every loaded page passes through checkItems, so ids preselected by the intent or ticked earlier
 * show as checked, and mSelectedItems keeps ticks across pages and tabs until OK builds the
 * result.
 */
package cn.telvebex.gamecommunity.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import cn.telvebex.gamecommunity.adapter.SearchUserListAdapter;
import cn.telvebex.gamecommunity.resource.User;
import cn.telvebex.gamecommunity.resource.User.UserListCallback;
import cn.telvebex.gamecommunity.utility.Const;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.Util;
import cn.telvebex.gamecommunity.view.TabView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SearchUserActivity extends BaseActivity implements OnScrollListener {

    /**
     * Rows requested per page by every loader; page numbers start at 1.
     */
    private static final int PAGE_SIZE = 10;

    int mTabIndex; // 0:我的好友，1：人人社区.

    /**
     * Read from the "userFuncType" extra; values 1 and 2 also hide the tab strip in initControl,
     * and a non-zero value drops the score column.
     */
    private int mFunctionUserType; // 0: 按游戏查找用户；非0: 查找好友

    ListView mLvResults;

    EditText mEdtNickName;

    List mUsersFriend = new ArrayList(); // 我的好友数据
    List mUsersPlayer = new ArrayList(); // 人人社区数据

    SearchUserListAdapter mAdapterFriend;
    SearchUserListAdapter mAdapterPlayer;
    /**
     * Per-tab guards, set before a request and cleared in both callbacks, so fetchData and
     * getNextPage skip a tab whose load is still running.
     */
    boolean mIsFetchingFriend;
    boolean mIsFetchingPlayer;

    /**
     * Upper bound on selections from the "searchUserCount" extra; -1 when absent, and any value of
     * 0 or less disables the check in the OK handler.
     */
    int mChallengePeople;
    /**
     * Keyed by user id, so ticking the same user on both tabs keeps one entry; OK iterates this
     * map to build the result.
     */
    Map mSelectedItems = new HashMap(); // 存储选中的用户.
    private String mUserIds;
    private String mSearchNickName; // 最近一次查找的昵称，null 表示未查找
    /**
     * Filled from the comma-split "userIds" extra; unticking a user removes its id here so a later
     * page does not tick it again.
     */
    List mSelectedUserIds = new ArrayList(); // 初始选中的用户Id.

    /**
     * Marks each user in the shown tab's list as checked if its id is already selected, or if it
     * matches an initial id, in which case it is also added to mSelectedItems. It never unchecks
     * anyone, so a User object keeps a tick from an earlier toggle.
     */
    final void checkItems() {
        List users = getTabIndex() == 0 ? mUsersFriend : mUsersPlayer;
        Iterator it = users.iterator();
        while (it.hasNext()) {
            User user = (User) it.next();
            if (mSelectedItems.containsKey(user.getUserId())) {
                user.isChecked = true;
                continue;
            }
            for (String str : (List<String>) mSelectedUserIds) {
                if (user.getUserId().equals(str)) {
                    user.isChecked = true;
                    mSelectedItems.put(str, user);
                    break;
                }
            }
        }
    }

    /**
     * Restarts the shown tab from page 1: clears the search nickname so paging stops repeating the
     * search, empties the list and hides the header before the request. With a non-zero
     * mFunctionUserType the friend list loads whatever the tab; otherwise tab 0 asks for game
     * users who are friends and tab 1 for all game users. A tab already fetching is left as is.
     */
    final void fetchData() {
        mSearchNickName = null;
        if(mFunctionUserType!=0){
            if (!mIsFetchingFriend) {
                mUsersFriend.clear();
                mAdapterFriend.setShowHeader(false);
                mAdapterFriend.notifyDataSetChanged();
                getFriends(1);
            }
        } else if (getTabIndex() == 0) {
            if (!mIsFetchingFriend) {
                mUsersFriend.clear();
                mAdapterFriend.setShowHeader(false);
                mAdapterFriend.notifyDataSetChanged();
                getGameUsers(true, 1, mAdapterFriend, mUsersFriend);
            }
        } else {
            if (!mIsFetchingPlayer) {
                mUsersPlayer.clear();
                mAdapterPlayer.setShowHeader(false);
                mAdapterPlayer.notifyDataSetChanged();
                getGameUsers(false, 1, mAdapterPlayer, mUsersPlayer);
            }
        }
    }

    /**
     *查找用户
     *
     */
    final void findGameUsers(final boolean isFriend, final SearchUserListAdapter adapter, final List list) {
        // Trimmed text; an empty or blank field shows a prompt and sends no request, leaving the
        // list as it was.
        String nickName = mEdtNickName.getEditableText().toString().trim();
        if (TextUtils.isEmpty(nickName)) {
            Util.showMessage(this, ResourcesUtil.getString("gc_search_need_name"));
            return;
        }
        // Remembered so getNextPage continues this search instead of the plain listing.
        mSearchNickName = nickName;
        list.clear();
        adapter.notifyDataSetChanged();
        if(getTabIndex()==0){
            mIsFetchingFriend = true;
        }else{
            mIsFetchingPlayer = true;
        }
        showProgressDialog();
        // Always asks for page 1 with the current game id; on success the shared counters take the
        // reply's values, e.g. thisPage 1 of pageCount 3 makes the adapter show a next page.
        User.getGameUsers(isFriend, getCurrentGameId(), nickName, 1, PAGE_SIZE, new UserListCallback() {
            public void onSuccess(List users, int pageCount, int thisPage) {
                closeProgressDialog();
                mPageCount = pageCount;
                mCurrentPage = thisPage;

                if(isFriend){
                    mIsFetchingFriend = false;
                }else{
                    mIsFetchingPlayer = false;
                }
                list.addAll(users);
                checkItems();
                adapter.setShowHeader(true);
                adapter.setHasNextPage(mCurrentPage < mPageCount);
                adapter.notifyDataSetChanged();

            }

            public void onFailure(String message) {
                closeProgressDialog();
                Util.showMessage(SearchUserActivity.this, message);
                if(isFriend){
                    mIsFetchingFriend = false;
                }else{
                    mIsFetchingPlayer = false;
                }
                // A failed load shows the message and then ends the activity.
                finish();
            }
        });
    }

    /**
     * Loads one page of the friend list and appends it to mUsersFriend, so page 1 must follow a
     * clear, as fetchData does.
     */
    private void getFriends(final int page) {
        mIsFetchingFriend = true;

        User.getFriends(null,page,PAGE_SIZE,new UserListCallback() {
            public void onSuccess(List users, int pageCount, int thisPage) {
                mPageCount = pageCount;
                mCurrentPage = thisPage;

                mIsFetchingFriend = false;
                mUsersFriend.addAll(users);
                checkItems();
                // 我的好友
                mAdapterFriend.setShowHeader(true);
                mAdapterFriend.setHasNextPage(mCurrentPage < mPageCount);
                mAdapterFriend.notifyDataSetChanged();
            }

            public void onFailure(String message) {
                Util.showMessage(SearchUserActivity.this, message);
                mIsFetchingFriend = false;
                finish();
            }
        });
    }

    /**
     * Loads one page of game users and appends it to the given list; isFriend picks friend-only
     * results and which fetching flag is set and cleared.
     */
    private void getGameUsers(final boolean isFriend, int page, final SearchUserListAdapter adapter, final List users) {
        if (isFriend) {
            mIsFetchingFriend = true;
        } else {
            mIsFetchingPlayer = true;
        }
        User.getGameUsers(isFriend, null, page, PAGE_SIZE, new UserListCallback() {
            public void onSuccess(List tempUsers, int pageCount, int thisPage) {
                // Only a reply for the tab shown sets the shared page counters.
                if (isFriend == (getTabIndex() == 0)) {
                    mPageCount = pageCount;
                    mCurrentPage = thisPage;
                }
                if (isFriend) {
                    mIsFetchingFriend = false;
                } else {
                    mIsFetchingPlayer = false;
                }
                // 去掉当前用户.
                Iterator it = tempUsers.iterator();
                while (it.hasNext()) {
                    User user = (User) it.next();
                    if (user.getUserId().equals(getCurrentUserId())) {
                            // The break right after the removal stops the iterator from advancing
                            // over the changed list; only the first match is dropped.
                            tempUsers.remove(user);
                        break;
                    }
                }
                users.addAll(tempUsers);
                checkItems();
                adapter.setShowHeader(true);
                // Uses the reply's own page values, since the shared counters stay unchanged when
                // the other tab is shown.
                adapter.setHasNextPage(thisPage < pageCount);
                adapter.notifyDataSetChanged();
            }

            public void onFailure(String message) {
                Util.showMessage(SearchUserActivity.this, message);
                if (isFriend) {
                    mIsFetchingFriend = false;
                } else {
                    mIsFetchingPlayer = false;
                }
                finish();
            }
        });
    }

    /**
     * Loads the next page only when the last adapter row is visible, the list is not empty and no
     * fetch is running for that tab. mCurrentPage and mPageCount are shared by both tabs and hold
     * what the last load for the shown tab reported.
     */
    private void getNextPage() {
        // With 3 pages reported and page 2 loaded, page 3 is requested; once mCurrentPage reaches
        // mPageCount nothing is requested.
        if (mCurrentPage < mPageCount) {
            if (getTabIndex() == 0) {
                if (!mIsFetchingFriend) {
                    if (mAdapterFriend != null && mPosition != -1 && mPosition == mAdapterFriend.getCount() - 1
                            && mUsersFriend.size() > 0) {
                        // A non-null nickname means the list came from findGameUsers, so the next
                        // page repeats that search.
                        if (mSearchNickName != null) {
                            findNextGameUsers(true, mAdapterFriend, mUsersFriend);
                        } else if (mFunctionUserType != 0) {
                            getFriends(mCurrentPage + 1);
                        } else {
                            getGameUsers(true, mCurrentPage + 1, mAdapterFriend, mUsersFriend);
                        }
                    }
                }
            } else {
                if (!mIsFetchingPlayer) {
                    if (mAdapterPlayer != null && mPosition != -1 && mPosition == mAdapterPlayer.getCount() - 1
                            && mUsersPlayer.size() > 0) {
                        if (mSearchNickName != null) {
                            findNextGameUsers(false, mAdapterPlayer, mUsersPlayer);
                        } else {
                            getGameUsers(false, mCurrentPage + 1, mAdapterPlayer, mUsersPlayer);
                        }
                    }
                }
            }
        }
    }

    /**
     * Fetches page mCurrentPage + 1 of the last nickname search and appends it; unlike
     * findGameUsers it shows no progress dialog and leaves the header as it was.
     */
    private void findNextGameUsers(final boolean isFriend, final SearchUserListAdapter adapter, final List list) {
        if (isFriend) {
            mIsFetchingFriend = true;
        } else {
            mIsFetchingPlayer = true;
        }
        User.getGameUsers(isFriend, getCurrentGameId(), mSearchNickName, mCurrentPage + 1, PAGE_SIZE, new UserListCallback() {
            public void onSuccess(List users, int pageCount, int thisPage) {
                mPageCount = pageCount;
                mCurrentPage = thisPage;
                if (isFriend) {
                    mIsFetchingFriend = false;
                } else {
                    mIsFetchingPlayer = false;
                }
                list.addAll(users);
                checkItems();
                adapter.setHasNextPage(mCurrentPage < mPageCount);
                adapter.notifyDataSetChanged();
            }

            public void onFailure(String message) {
                Util.showMessage(SearchUserActivity.this, message);
                if (isFriend) {
                    mIsFetchingFriend = false;
                } else {
                    mIsFetchingPlayer = false;
                }
                finish();
            }
        });
    }

    final int getTabIndex() {
        return mTabIndex;
    }

    /**
     * Looks up the views and wires them; runs from onCreate and again from
     * onUIResetedWhenLandscape, creating fresh adapters each time. The tab click at the end sets
     * the matching adapter and triggers the first load.
     */
    private void initControl() {
        mEdtNickName = (EditText) findViewById(ResourcesUtil.getId("gcEdtName"));

        Button btnSearch = (Button) findViewById(ResourcesUtil.getId("gcBtnSearch"));
        btnSearch.requestFocus();
        btnSearch.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (getTabIndex() == 0) {
                    findGameUsers(true, mAdapterFriend, mUsersFriend);
                } else {
                    findGameUsers(false, mAdapterPlayer, mUsersPlayer);
                }
            }
        });

        // Start empty; the tab listeners attach their lists through setItems.
        mAdapterFriend = new SearchUserListAdapter(this);
        mAdapterPlayer = new SearchUserListAdapter(this);

        if (mFunctionUserType == 0) {
            mAdapterFriend.setShowScore(true);
            mAdapterPlayer.setShowScore(true);
        }

        Button btnOK = (Button) findViewById(ResourcesUtil.getId("gcBtnOK"));
        btnOK.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Refuses when a limit is set and exceeded, e.g. limit 3 with 4 selected; the
                // message is formatted with the limit.
                if (mChallengePeople > 0 && mSelectedItems.size() > mChallengePeople) {
                    Util.showMessage(SearchUserActivity.this, String.format(SearchUserActivity.this
                            .getString(ResourcesUtil.getString("gc_challenge_people_limit")), mChallengePeople));
                    return;
                }
                // Joins ids and names with commas in the same map iteration, so the i-th name
                // belongs to the i-th id; the trailing comma is cut afterwards. With nothing
                // selected both extras are empty strings.
                StringBuilder userIds = new StringBuilder();
                StringBuilder userNames = new StringBuilder();
                Iterator it = mSelectedItems.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry entry = (Map.Entry) it.next();
                    userIds.append(entry.getKey() + ",");
                    User user = (User) entry.getValue();
                    userNames.append(user.getName() + ",");
                }
                if (userIds.length() > 0) {
                    userIds.deleteCharAt(userIds.length() - 1);
                }
                if (userNames.length() > 0) {
                    userNames.deleteCharAt(userNames.length() - 1);
                }
                Intent intent = new Intent(SearchUserActivity.this, ChallengeCreateArenaActivity.class);
                intent.putExtra("userIds", userIds.toString());
                intent.putExtra("userNames", userNames.toString());
                setResult(Const.RESULT_CODE_SELECT_USER, intent);
                finish();
            }
        });

        Button btnBack = (Button) findViewById(ResourcesUtil.getId("gcBtnBack"));
        btnBack.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Clears the selection and closes without calling setResult.
                mSelectedItems.clear();
                finish();
            }
        });

        mLvResults = (ListView) findViewById(ResourcesUtil.getId("gcLvGameUsers"));
        mLvResults.setOnScrollListener(this);
        mLvResults.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                User user = (User) parent.getItemAtPosition(position);
                if (user != null) {
                    // Toggling keeps isChecked and mSelectedItems in step; unticking also drops
                    // the id from mSelectedUserIds so checkItems will not re-tick it when more
                    // pages arrive.
                    user.isChecked = !user.isChecked;
                    if (user.isChecked) {
                        mSelectedItems.put(user.getUserId(), user);
                    } else {
                        mSelectedItems.remove(user.getUserId());
                        mSelectedUserIds.remove(user.getUserId());
                    }
                    if (getTabIndex() == 0) {
                        mAdapterFriend.notifyDataSetChanged();
                    } else {
                        mAdapterPlayer.notifyDataSetChanged();
                    }
                }
            }
        });

        TabView tabView = (TabView) findViewById(ResourcesUtil.getId("gcTabView"));
        tabView
                .initView(new int[]{ResourcesUtil.getString("gc_friend_my"), ResourcesUtil.getString("gc_friend_player")},
                        true);
        // Each tab listener switches mTabIndex, clears the search field, shows its own list,
        // releases the other tab's adapter and reloads from page 1, so a tab switch always
        // discards the previous search and page position.
        tabView.setListener(0, new OnClickListener() {
            public void onClick(View v) {
                setTabIndex(0);
                mEdtNickName.setText("");
                mAdapterFriend.setItems(mUsersFriend);
                mLvResults.setAdapter(mAdapterFriend);
                mAdapterPlayer.release();
                fetchData();
            }
        });
        tabView.setListener(1, new OnClickListener() {
            public void onClick(View v) {
                setTabIndex(1);
                mEdtNickName.setText("");
                mAdapterPlayer.setItems(mUsersPlayer);
                mLvResults.setAdapter(mAdapterPlayer);
                mAdapterFriend.release();
                fetchData();
            }
        });

        // Clicking the stored tab runs its listener and so the first fetch; this happens whether
        // or not the tab strip is hidden next.
        tabView.click(mTabIndex);
        if (mFunctionUserType == 1 || mFunctionUserType == 2) {
            tabView.setVisibility(View.GONE);
        } else {
            tabView.setVisibility(View.VISIBLE);
        }
    }

    private void refresh() {
        fetchData();
    }

    private void setTabIndex(int tabIndex) {
        mTabIndex = tabIndex;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourcesUtil.getLayout("gc_activity_user_select"));
        initTitle(getString(ResourcesUtil.getString("gc_friend_title_search_player")));

        if (getIntent() != null) {
            mChallengePeople = getIntent().getIntExtra("searchUserCount", -1);
            mUserIds = getIntent().getStringExtra("userIds");
            // 未传入时默认为0
            mFunctionUserType = getIntent().getIntExtra("userFuncType", 0);
            // Rebuilt from the extra on each onCreate; a missing or empty string leaves it empty.
            mSelectedUserIds.clear();
            if (!TextUtils.isEmpty(mUserIds)) {
                String[] split = mUserIds.split(",");
                for (String str : split) {
                    mSelectedUserIds.add(str);
                }
            }
        }

        // Runs after mFunctionUserType is read, since initControl uses it for score display, tab
        // visibility and which loader fetchData picks.
        initControl();
    }

    /**
     * Fires when every item fits on screen, e.g. 5 of 5 visible, so a short first page can still
     * pull the next one without a scroll gesture; lists of one row or none are skipped.
     */
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (visibleItemCount == totalItemCount && totalItemCount > 1) {
            mPosition = view.getLastVisiblePosition();
            getNextPage();
        }
    }

    /**
     * During touch scrolling or a fling the shown adapter is marked busy; at idle it is cleared
     * and redrawn, then the last visible position decides whether getNextPage loads more.
     */
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL: {
                if (getTabIndex() == 0) {
                    mAdapterFriend.setBusy(true);
                } else {
                    mAdapterPlayer.setBusy(true);
                }
                break;
            }
            case OnScrollListener.SCROLL_STATE_FLING: {
                if (getTabIndex() == 0) {
                    mAdapterFriend.setBusy(true);
                } else {
                    mAdapterPlayer.setBusy(true);
                }
                break;
            }
            case OnScrollListener.SCROLL_STATE_IDLE: {
                if (getTabIndex() == 0) {
                    mAdapterFriend.setBusy(false);
                    mAdapterFriend.notifyDataSetChanged();
                } else {
                    mAdapterPlayer.setBusy(false);
                    mAdapterPlayer.notifyDataSetChanged();
                }
                mPosition = view.getLastVisiblePosition();
                getNextPage();
                break;
            }
        }
    }

    /**
     * Hides the keyboard, then rebuilds the controls; the new adapters and the repeated tab click
     * reload the current tab from page 1, while mSelectedItems survives so checkItems re-ticks
     * earlier choices.
     */
    protected void onUIResetedWhenLandscape() {
        super.onUIResetedWhenLandscape();
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEdtNickName.getWindowToken(), 0);
        initControl();
    }

    protected void onUIResetedWhenPortrait() {
        super.onUIResetedWhenPortrait();
    }

    /**
     * Needs initControl to have run, since the adapters are created there.
     */
    public void release() {
        mUsersFriend.clear();
        mUsersPlayer.clear();
        mAdapterFriend.release();
        mAdapterPlayer.release();
    }

}
