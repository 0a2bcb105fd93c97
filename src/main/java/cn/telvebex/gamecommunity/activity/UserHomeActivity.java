/*
 * Shows another user's profile: a header filled from the local database, an add-friend button, and
 * one ListView shared by four tabs (movements, games, friends, medals). Clicking a tab points the
 * ListView at that tab's adapter and list, releases the other three adapters and reloads page 1
 * through refresh and fetchData. Scrolling to the last row, or a list short enough to fit on
 * screen, calls getNextPage, which requests the following page for the movement and friend tabs.
 * Per-tab fetching flags block overlapping requests, and mTabIndex decides which reply may update
 * the shared counters mCurrentPage and mPageCount.
 */
package cn.telvebex.gamecommunity.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.telvebex.gamecommunity.adapter.GameOfUserAdapter;
import cn.telvebex.gamecommunity.adapter.MedalListAdapter;
import cn.telvebex.gamecommunity.adapter.MovementListAdapter;
import cn.telvebex.gamecommunity.adapter.UserListAdapter;
import cn.telvebex.gamecommunity.db.DBHelper;
import cn.telvebex.gamecommunity.resource.Achievement;
import cn.telvebex.gamecommunity.resource.CurrentUser;
import cn.telvebex.gamecommunity.resource.Movement;
import cn.telvebex.gamecommunity.resource.User;
import cn.telvebex.gamecommunity.resource.UserGame;
import cn.telvebex.gamecommunity.utility.Const;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.Util;
import cn.telvebex.gamecommunity.view.TabView;

import java.util.ArrayList;
import java.util.List;

public class UserHomeActivity extends BaseActivity implements OnScrollListener
{
    /**
     * Items requested per page for movements and friends. Games and medals are fetched as whole
     * lists without it.
     */
    private static final int PAGE_SIZE = 8;
    /**
     * Taken from the intent and used for the title and name text, not read from the database
     * record.
     */
    private String mUserName;

    private ImageView mIvUserIcon;
    private TextView mTvUserName;
    private TextView mTvUserRegion;
    private TextView mTvUserTitle;
    private TextView mTvUserLevel;
    private Button mBtnAddFriend;
    // 0:动态,1:游戏,2:好友,3:成就
    int mTabIndex = 0;

    /**
     * Each list is handed to its adapter by setItems when its tab is clicked. Fetch callbacks fill
     * these lists in place, so a notify is enough to show new rows.
     */
    List mMovements = new ArrayList();
    List mGames = new ArrayList();
    List mFriends = new ArrayList();
    List mMedals = new ArrayList();

    /**
     * Profile owner's id, used for the database lookup, the befriend request and all four fetches,
     * and compared with the current user's id to hide the add-friend button.
     */
    String mUserId;
    MovementListAdapter mAdapterDynamic;
    UserListAdapter mAdapterFriend;
    GameOfUserAdapter mAdapterGame;
    MedalListAdapter mAdapterMedal;
    ListView mLvInfo;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourcesUtil.getLayout("gc_activity_user_home"));

        if (getIntent() != null)
        {
            mUserId = getIntent().getStringExtra("userId");
            mUserName = getIntent().getStringExtra("userName");
        }

        initTitle(String.format(getString(ResourcesUtil.getString("gc_friend_title_home")), mUserName));

        // initControl must run first because showUserInfo writes into the views it looks up.
        initControl();
        showUserInfo();
    }

    /**
     * Binds the views, wires the add-friend button, creates the four adapters, registers the tab
     * listeners, then clicks the tab in mTabIndex. It runs again on a landscape reset, so the
     * adapters are recreated each time.
     */
    private void initControl()
    {
        mIvUserIcon = (ImageView) findViewById(ResourcesUtil.getId("gcIvUserIcon"));
        mIvUserIcon.setBackgroundResource(Const.IMG_USER);

        mTvUserName = (TextView) findViewById(ResourcesUtil.getId("gcTvUserName"));
        mTvUserRegion = (TextView) findViewById(ResourcesUtil.getId("gcTvUserRegion"));
        mTvUserTitle = (TextView) findViewById(ResourcesUtil.getId("gcTvUserTitle"));
        mTvUserLevel = (TextView) findViewById(ResourcesUtil.getId("gcTvUserLevel"));
        mBtnAddFriend = (Button) findViewById(ResourcesUtil.getId("gcBtnAddFriend"));
        mBtnAddFriend.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Both befriend callbacks close this dialog, so it stays up until the server
                // replies.
                showProgressDialog(ResourcesUtil.getString("gc_processing"));
                CurrentUser.beFriend(mUserId, new CurrentUser.BefriendCallback()
                {

                    @Override
                    public void onFailure(String errorMessage)
                    {
                        Util.showMessage(UserHomeActivity.this, errorMessage);
                        closeProgressDialog();
                    }

                    @Override
                    public void onSuccess()
                    {
                        Util.showMessage(UserHomeActivity.this, ResourcesUtil.getString("gc_add_friend_success"));
                        closeProgressDialog();
                    }
                });
            }
        });

        mLvInfo = (ListView) findViewById(ResourcesUtil.getId("gcLvInfo"));
        mLvInfo.setOnScrollListener(this);
        mLvInfo.setOnItemClickListener(null);
        mLvInfo.setOnItemLongClickListener(null);
        mAdapterDynamic = new MovementListAdapter(this);
        mAdapterDynamic.setContentClickable(false);
        mAdapterGame = new GameOfUserAdapter(this);
        mAdapterFriend = new UserListAdapter(this);
        mAdapterMedal = new MedalListAdapter(this);
        mAdapterMedal.setIsShowUnlocked(false);
        TabView mTabView = (TabView) findViewById(ResourcesUtil.getId("gcTabView"));
        // Label order fixes the tab indices 0 to 3, which must match the setListener indices and
        // the mTabIndex cases used throughout.
        mTabView.initView(new int[] { ResourcesUtil.getString("gc_friend_tab_dynamic"),
                ResourcesUtil.getString("gc_friend_tab_game"), ResourcesUtil.getString("gc_friend_tab_friend"),
                ResourcesUtil.getString("gc_friend_tab_medal") });
        // Every tab listener takes the same steps: record the index, give its adapter its list,
        // attach that adapter, release the other three, then refresh, which clears and refetches
        // page 1 of this tab.
        mTabView.setListener(0, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mTabIndex = 0;
                mAdapterDynamic.setItems(mMovements);
                mLvInfo.setAdapter(mAdapterDynamic);
                mAdapterFriend.release();
                mAdapterGame.release();
                mAdapterMedal.release();
                refresh();
            }
        });
        mTabView.setListener(1, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mTabIndex = 1;
                mAdapterGame.setItems(mGames);
                mLvInfo.setAdapter(mAdapterGame);
                mAdapterFriend.release();
                mAdapterDynamic.release();
                mAdapterMedal.release();
                refresh();

            }
        });
        mTabView.setListener(2, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mTabIndex = 2;
                mAdapterFriend.setItems(mFriends);
                mLvInfo.setAdapter(mAdapterFriend);
                mAdapterDynamic.release();
                mAdapterGame.release();
                mAdapterMedal.release();
                refresh();

            }
        });
        mTabView.setListener(3, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mTabIndex = 3;
                mAdapterMedal.setItems(mMedals);
                mLvInfo.setAdapter(mAdapterMedal);
                mAdapterFriend.release();
                mAdapterGame.release();
                mAdapterDynamic.release();
                refresh();

            }
        });
        // Passing mTabIndex rather than 0 means a rebuild from onUIResetedWhenLandscape reopens
        // the tab that was shown. On first creation it is 0, the movements tab.
        mTabView.click(mTabIndex);
    }

    @Override
    protected void onUIResetedWhenLandscape()
    {
        super.onUIResetedWhenLandscape();

        // The layout has been replaced, so the views are looked up again and the header is filled
        // again.
        initControl();
        showUserInfo();

    }

    @Override
    protected void onUIResetedWhenPortrait()
    {
        super.onUIResetedWhenPortrait();
    }

    private void showUserInfo()
    {
        // The header comes only from the local database. If no record exists, a message is shown
        // and the views keep their initial content, including the default icon set in initControl.
        DBHelper dbHelper = DBHelper.getHelper(this);
        User user = dbHelper.getUserById(mUserId);
        if (user == null)
        {
            Util.showMessage(this, ResourcesUtil.getString("gc_friend_no_information"));
        }
        else
        {
            User.getUserIcon(this, user, mIvUserIcon);
            mTvUserName.setText(mUserName);
            mTvUserRegion.setText(user.getRegion());
            // An empty or null title falls back to the placeholder string.
            mTvUserTitle.setText(TextUtils.isEmpty(user.getUserTitle()) ? getString(ResourcesUtil
                    .getString("gc_profile_no_title")) : user.getUserTitle());
            // Without a level, the level view keeps whatever text the layout gives it.
            if (!TextUtils.isEmpty(user.getLevel()))
                mTvUserLevel.setText(String.format(getString(ResourcesUtil.getString("gc_profile_level_2")),
                        user.getLevel()));
            // Hidden for the user's own profile whatever the friend flag, and hidden for an
            // existing friend. It is shown only for another user who is not yet a friend.
            mBtnAddFriend.setVisibility(mUserId.equals(getCurrentUserId()) ? View.GONE : (user.isMyFriend() ? View.GONE
                    : View.VISIBLE));
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        // When every row fits on screen, no scroll can reach the bottom, so the next page is tried
        // at once. For example, with 5 rows all visible, mPosition becomes 4 and getNextPage loads
        // only if the adapter count is 5. A list of one row or none is skipped.
        if (visibleItemCount == totalItemCount && totalItemCount > 1)
        {// 数据不足一屏时直接尝试加载下一页
            // Returns before recording the position, since medals come as one unpaged list.
            if (mTabIndex == 3)// 勋章没有分页
                return;
            this.mPosition = view.getLastVisiblePosition();
            getNextPage();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
        switch (scrollState)
        {
        case OnScrollListener.SCROLL_STATE_FLING:
        case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
            // The current tab's adapter is marked busy while the list moves.
            updateAdapterState(true);
            break;
        case OnScrollListener.SCROLL_STATE_IDLE:
            // On idle the busy flag is cleared and the adapter is notified so its rows redraw.
            updateAdapterState(false);
            // Records the last visible row so getNextPage can check whether the user has reached
            // the end.
            this.mPosition = view.getLastVisiblePosition();
            getNextPage();
            break;
        default:
            break;
        }
    }

    private void updateAdapterState(boolean isBusy)
    {
        switch (mTabIndex)
        {
        case 0:
            mAdapterDynamic.setBusy(isBusy);
            if (!isBusy)
                mAdapterDynamic.notifyDataSetChanged();
            break;
        case 1:
            mAdapterGame.setBusy(isBusy);
            if (!isBusy)
                mAdapterGame.notifyDataSetChanged();
            break;
        case 2:
            mAdapterFriend.setBusy(isBusy);
            if (!isBusy)
                mAdapterFriend.notifyDataSetChanged();
            break;
        case 3:
            mAdapterMedal.setBusy(isBusy);
            if (!isBusy)
                mAdapterMedal.notifyDataSetChanged();
            break;
        default:
            break;
        }
    }

    /**
     * Reloads the current tab from page 1: clears its list, hides the header, notifies so the rows
     * empty, then requests page 1. It is skipped while that tab's fetch is running, so a list is
     * never cleared under a pending reply.
     */
    public void fetchData()
    {
        switch (mTabIndex)
        {
        case 0:
            if (!mIsFetchingDynamic)
            {
                mMovements.clear();
                mAdapterDynamic.setShowHeader(false);
                mAdapterDynamic.notifyDataSetChanged();
                getHisDynamic(1);
            }
            break;
        case 1:
            // Games are not paged, so the shared page counters are set so that no next page is
            // requested while this tab is shown.
            mPageCount = mCurrentPage;
            if (!mIsFetchingGame)
            {
                mGames.clear();
                mAdapterGame.setShowHeader(false);
                mAdapterGame.notifyDataSetChanged();
                getHisGames(1);
            }
            break;
        case 2:
            if (!mIsFetchingFriend)
            {
                mFriends.clear();
                mAdapterFriend.setShowHeader(false);
                mAdapterFriend.notifyDataSetChanged();
                getHisFriends(1);
            }
            break;
        case 3:
            if (!mIsFetchingMedal)
            {
                mMedals.clear();
                mAdapterMedal.setShowHeader(false);
                mAdapterMedal.notifyDataSetChanged();
                getHisMedals(1);
            }
            break;
        default:
            break;
        }
    }

    public void getNextPage()
    {
        // Paging runs only while the last loaded page is below the page count. For example, page 2
        // of 3 requests page 3, and page 3 of 3 requests nothing. The dynamic and friend
        // callbacks update these two values while their own tab is shown; the games tab sets
        // them equal.
        if (mCurrentPage < mPageCount)
        {
            // Each paged case loads only when no fetch is running for that tab, the last visible
            // position is the adapter's final row (getCount() - 1, so 7 for 8 rows), and the list
            // is not empty. For example, scrolling to row 5 of 8 requests nothing.
            switch (mTabIndex)
            {
            case 0:
                if (!mIsFetchingDynamic && mAdapterDynamic != null && mPosition != -1
                        && mPosition == mAdapterDynamic.getCount() - 1 && mMovements.size() > 0)
                {
                    getHisDynamic(mCurrentPage + 1);
                }
                break;
            case 1:
                if (!mIsFetchingGame && mAdapterGame != null && mPosition != -1
                        && mPosition == mAdapterGame.getCount() - 1 && mGames.size() > 0)
                {
                    getHisGames(mCurrentPage + 1);
                }
                break;
            case 2:
                if (!mIsFetchingFriend && mAdapterFriend != null && mPosition != -1
                        && mPosition == mAdapterFriend.getCount() - 1 && mFriends.size() > 0)
                {
                    getHisFriends(mCurrentPage + 1);
                }
                break;
            // 勋章没有分页
            default:
                break;
            }
        }
    }

    /**
     * Same as fetchData: a full reload of the current tab.
     */
    public void refresh()
    {
        fetchData();
    }

    @Override
    public void release()
    {
        // Empties all four lists and releases every adapter, not just the one on screen.
        mMovements.clear();
        mFriends.clear();
        mMedals.clear();
        mGames.clear();
        mAdapterDynamic.release();
        mAdapterFriend.release();
        mAdapterGame.release();
        mAdapterMedal.release();
    }

    /**
     * 获取动态信息
     */
    boolean mIsFetchingDynamic = false;

    private void getHisDynamic(int currentPage)
    {
        // Set before the request and cleared in both callbacks, so a failed request does not block
        // later fetches or next pages.
        mIsFetchingDynamic = true;
        Movement.getUserMovement(mUserId, currentPage, PAGE_SIZE, new Movement.MovementListCallback()
        {
            @Override
            public void onFailure(String errorMessage)
            {
                mIsFetchingDynamic = false;
                Util.showMessage(UserHomeActivity.this, errorMessage);
                mAdapterDynamic.setShowHeader(true);
                mAdapterDynamic.notifyDataChanged(true);
            }

            @Override
            public void onSuccess(List resultList, int pageCount, int currentPage)
            {
                // The tab may change while the request is pending. Counters are updated only if
                // movements are still shown, so a late reply cannot overwrite another tab's
                // counters. The rows are still appended to mMovements.
                if (mTabIndex == 0)
                {
                    mPageCount = pageCount;
                    mCurrentPage = currentPage;
                }
                mIsFetchingDynamic = false;
                // Appends, so each later page adds to earlier ones. fetchData clears the list
                // before page 1.
                mMovements.addAll(resultList);
                mAdapterDynamic.setShowHeader(true);
                // Page 2 of 3 reports a next page, and page 3 of 3 does not.
                mAdapterDynamic.setHasNextPage(currentPage < pageCount);
                mAdapterDynamic.notifyDataSetChanged();
            }
        });
    }

    /**
     * 获取游戏信息
     */
    boolean mIsFetchingGame = false;

    /**
     * The page number is not passed on, because games are requested as one list for the user.
     */
    private void getHisGames(int currentPage)
    {
        mIsFetchingGame = true;
        UserGame.getUserGames(mUserId, new UserGame.UserGameListCallback()
        {
            @Override
            public void onFailure(String errorMessage)
            {
                mIsFetchingGame = false;
                Util.showMessage(UserHomeActivity.this, errorMessage);
                mAdapterGame.setShowHeader(true);
                mAdapterGame.notifyDataChanged(true);
            }

            @Override
            public void onSuccess(List resultList)
            {
                mIsFetchingGame = false;
                // Replaces the list instead of appending, so a repeated fetch never doubles the
                // rows.
                mGames.clear();
                mGames.addAll(resultList);
                mAdapterGame.setShowHeader(true);
                mAdapterGame.notifyDataSetChanged();
            }
        });
    }

    /**
     * 获取好友信息
     */
    boolean mIsFetchingFriend = false;

    private void getHisFriends(int currentPage)
    {
        // The flag also blocks fetchData and getNextPage for this tab until either callback clears
        // it.
        mIsFetchingFriend = true;
        User.getFriends(mUserId, currentPage, PAGE_SIZE, new User.UserListCallback()
        {

            @Override
            public void onFailure(String errorMessage)
            {
                Util.showMessage(UserHomeActivity.this, errorMessage);
                mAdapterFriend.setShowHeader(true);
                mAdapterFriend.notifyDataChanged(true);
                mIsFetchingFriend = false;
            }

            @Override
            public void onSuccess(List resultList, int pageCount, int currentPage)
            {
                // Same rule as for movements: only a reply that arrives while the friends tab is
                // shown may set the shared counters.
                if (mTabIndex == 2)
                {
                    mPageCount = pageCount;
                    mCurrentPage = currentPage;
                }
                mIsFetchingFriend = false;
                // Appended as with movements, so pages build up until fetchData clears the list.
                mFriends.addAll(resultList);
                mAdapterFriend.setShowHeader(true);
                mAdapterFriend.setHasNextPage(currentPage < pageCount);
                mAdapterFriend.notifyDataSetChanged();
            }

        });
    }

    /**
     * 获取勋章信息
     */
    boolean mIsFetchingMedal = false;

    /**
     * The page number is not used; medals come as one list, which matches the onScroll and
     * getNextPage skips for tab 3.
     */
    private void getHisMedals(int currentPage)
    {
        mIsFetchingMedal = true;
        Achievement.getUserMedals(mUserId, new Achievement.ListCallback()
        {

            @Override
            public void onFailure(String errorMessage)
            {
                mIsFetchingMedal = false;
                Util.showMessage(UserHomeActivity.this, errorMessage);
                mAdapterMedal.setShowHeader(true);
                mAdapterMedal.notifyDataChanged(true);
            }

            @Override
            public void onSuccess(List resultList)
            {
                mIsFetchingMedal = false;
                // Replaced rather than appended, as with games.
                mMedals.clear();
                mMedals.addAll(resultList);
                mAdapterMedal.setShowHeader(true);
                mAdapterMedal.notifyDataSetChanged();
            }
        });
    }
}
