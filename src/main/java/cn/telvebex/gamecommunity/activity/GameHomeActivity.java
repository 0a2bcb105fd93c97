/*
 * Shows one game's home screen: a header with the game's name, counts and icon, above one ListView
 * that switches among four paged lists (movements, score leaderboard, achievement players and
 * topics) as tabs are tapped. onCreate reads the game id and name from the intent, builds the
 * controls and loads the game info, first from the local database and then from the network. Each
 * tab tap sets mTabIndex, binds that tab's adapter and list, and reloads page 1. Scrolling to the
 * last row asks getNextPage for the following page. The paging fields mPageCount and mCurrentPage,
 * and the scroll position mPosition, are inherited and shared by all tabs, while each tab has its
 * own in-flight flag.
 */
package cn.telvebex.gamecommunity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.telvebex.gamecommunity.adapter.AchievementPlayerAdapter;
import cn.telvebex.gamecommunity.adapter.MovementListAdapter;
import cn.telvebex.gamecommunity.adapter.ScoreListAdapter;
import cn.telvebex.gamecommunity.adapter.TopicalListAdapter;
import cn.telvebex.gamecommunity.db.DBHelper;
import cn.telvebex.gamecommunity.resource.Achievement;
import cn.telvebex.gamecommunity.resource.Achievement.GetPlayersCallback;
import cn.telvebex.gamecommunity.resource.Game;
import cn.telvebex.gamecommunity.resource.Movement;
import cn.telvebex.gamecommunity.resource.Movement.MovementListCallback;
import cn.telvebex.gamecommunity.resource.Score;
import cn.telvebex.gamecommunity.resource.Score.GetScoresCallback;
import cn.telvebex.gamecommunity.resource.Topical;
import cn.telvebex.gamecommunity.resource.Topical.GetTopicalCallback;
import cn.telvebex.gamecommunity.resource.User;
import cn.telvebex.gamecommunity.utility.Const;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.ScoreType;
import cn.telvebex.gamecommunity.utility.Util;
import cn.telvebex.gamecommunity.view.TabView;

import java.util.ArrayList;
import java.util.List;

public class GameHomeActivity extends BaseActivity implements OnScrollListener {

    /**
     * Rows requested per page by every fetch method, so the first page of any tab holds at most 8
     * server rows.
     */
    private static final int PAGE_SIZE = 8;
    
    // tabIndex:0:game dynamic;1:leaderboard;2:Achievement;3:Topic
    int mTabIndex = 0;

    /**
     * Taken from the intent's "gameId" extra and passed to every request, the local database
     * lookup and the achievement-user screen.
     */
    String mGameId;
    private String mGameName;
    List mMovements = new ArrayList();// movement
    MovementListAdapter mAdapterDynamic;// Adapter for movement
    List mScores = new ArrayList();// scores
    private ScoreType mScoreType;
    ScoreListAdapter mAdapterScore;
    List mAchievementUsers = new ArrayList();// Achievement
    AchievementPlayerAdapter mAdapterAchievementUser;
    List mTopicals = new ArrayList();// topic
    TopicalListAdapter mAdapterTopic;

    private TabView mTabView;
    private LinearLayout mLnlGameInfo, mLnlProgress;
    private ListView mLvInfo;
    private TextView mTvGameName, mTvGameUserNum, mTvGameFeints;
    ImageView mIvGameIcon;
    /**
     * One in-flight flag per tab. fetchData and getNextPage skip a new request while the tab's
     * flag is set, so one list never has two pages arriving at once. Each callback clears the flag
     * on both success and failure.
     */
    boolean mIsFetchingDynamic = false;
    boolean mIsFetchingScore = false;
    boolean mIsFetchingAchievementPlayer = false;
    boolean mIsFetchingTopic = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The window feature must be requested before setContentView, which the next two lines do
        // in that order.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourcesUtil.getLayout("gc_activity_game_home"));
        if (getIntent() != null) {
            mGameId = getIntent().getStringExtra("gameId");
            mGameName = getIntent().getStringExtra("gameName");
            // Built only when an intent is present and then reused for every score request.
            // Without an intent, mGameId and mScoreType stay null.
            mScoreType = new ScoreType(mGameId, "0", 0, 0);
        }

        initTitle(getString(ResourcesUtil.getString("gc_game_title_home")));
        // initControl must run before refreshGameInfo, because refreshGameInfo writes to the
        // header views that initControl looks up.
        initControl();
        refreshGameInfo();
    }

    /**
     * Query the movements of the game.
     * 
     * @param pageIndex
     */
    private void getGameMovements(int pageIndex) {
        mIsFetchingDynamic = true;
        // Results come back through the callback. The new page is appended to mMovements, so
        // paging builds a growing list rather than replacing it.
        Movement.getGamerMovement(mGameId, pageIndex, PAGE_SIZE, new MovementListCallback() {

            @Override
            public void onFailure(String message) {
                mIsFetchingDynamic = false;
                Util.showMessage(GameHomeActivity.this, message);
                // On failure the header is shown again and the adapter is told about the change,
                // leaving whatever rows were already loaded in place.
                mAdapterDynamic.setShowHeader(true);
                mAdapterDynamic.notifyDataChanged(true);
            }

            @Override
            public void onSuccess(List result, int pageCount, int currentPage) {
                // mPageCount and mCurrentPage are shared by all four tabs. A callback updates
                // them only while its own tab is shown, so getNextPage pages the shown tab.
                if (mTabIndex == 0) {
                    mPageCount = pageCount;
                    mCurrentPage = currentPage;
                }
                mIsFetchingDynamic = false;
                mMovements.addAll(result);
                mAdapterDynamic.setShowHeader(true);
                // A "more" state is kept while pages remain. For example, page 2 of 3 gives true,
                // and page 3 of 3 gives false.
                mAdapterDynamic.setHasNextPage(currentPage < pageCount);
                mAdapterDynamic.notifyDataSetChanged();
            }

        });
    }

    /**
     * Query the game's Score rank
     * 
     * @param pageIndex
     */
    private void getGameScores(int pageIndex) {
        mIsFetchingScore = true;
        Score.getScores(mScoreType, pageIndex, PAGE_SIZE, new GetScoresCallback() {

            @Override
            public void onFailure(String message) {
                Util.showMessage(GameHomeActivity.this, message);
                mAdapterScore.setShowHeader(true);
                mAdapterScore.notifyDataChanged(true);
                mIsFetchingScore = false;
            }

            @Override
            public void onSuccess(Score score, List result, int pageCount, int currentPage) {
                mIsFetchingScore = false;
                if (mTabIndex == 1) {
                    mPageCount = pageCount;
                    mCurrentPage = currentPage;
                }
                // On the first page only, the caller's own score, when the server returns one, is
                // flagged and placed at index 0 of that page. It therefore heads the leaderboard
                // and is not repeated when later pages are appended.
                if (currentPage == 1) {
                    if (score != null) {
                        score.isMyScore = true;
                        result.add(0, score);
                    }
                }
                mScores.addAll(result);
                mAdapterScore.setShowHeader(true);
                // The same page test as the other tabs: currentPage < pageCount.
                mAdapterScore.setHasNextPage(currentPage < pageCount);
                mAdapterScore.notifyDataSetChanged();
            }
        });
    }

    /**
     * Query the topical list of the game
     * 
     * @param pageIndex
     */
    private void getGameTopicals(int pageIndex) {
        mIsFetchingTopic = true;
        Topical.getAllTopicals(mGameId, pageIndex, PAGE_SIZE, new GetTopicalCallback() {

            @Override
            public void onFailure(String message) {
                mIsFetchingTopic = false;
                Util.showMessage(GameHomeActivity.this, message);
                mAdapterTopic.setShowHeader(true);
                mAdapterTopic.notifyDataChanged(true);
            }

            @Override
            public void onSuccess(List result, int pageCount, int currentPage, long totalRows) {
                if (mTabIndex == 3) {
                    mPageCount = pageCount;
                    mCurrentPage = currentPage;
                    // Only the topic request reports a total row count, so mTotalRows is set here
                    // and nowhere else in this class.
                    mTotalRows = totalRows;
                }
                mIsFetchingTopic = false;
                mTopicals.addAll(result);
                mAdapterTopic.setShowHeader(true);
                mAdapterTopic.setHasNextPage(currentPage < pageCount);
                mAdapterTopic.notifyDataSetChanged();
            }

        });
    }

    /**
     * Query the players of the game
     * 
     * @param pageIndex
     */
    private void getPlayerAchivements(int pageIndex) {
        mIsFetchingAchievementPlayer = true;
        // The false argument is passed through unchanged to the players-leaderboard request,
        // together with the page index and PAGE_SIZE.
        Achievement.getPlayersLeaderboard(mGameId, false, pageIndex, PAGE_SIZE, new GetPlayersCallback() {

            @Override
            public void onFailure(String message) {
                mIsFetchingAchievementPlayer = false;
                Util.showMessage(GameHomeActivity.this, message);
                mAdapterAchievementUser.setShowHeader(true);
                mAdapterAchievementUser.notifyDataChanged(true);
            }

            @Override
            public void onSuccess(List result, int pageCount, int currentPage) {
                mIsFetchingAchievementPlayer = false;
                if (mTabIndex == 2) {
                    mPageCount = pageCount;
                    mCurrentPage = currentPage;
                }
                mAchievementUsers.addAll(result);
                mAdapterAchievementUser.setShowHeader(true);
                mAdapterAchievementUser.setHasNextPage(currentPage < pageCount);
                mAdapterAchievementUser.notifyDataSetChanged();
            }
        });
    }

    /**
     * Init the UI
     */
    private void initControl() {
        mLnlGameInfo = (LinearLayout) findViewById(ResourcesUtil.getId("gcLnlGameInfo"));
        mLnlProgress = (LinearLayout) findViewById(ResourcesUtil.getId("gcLnlProgress"));
        mIvGameIcon = (ImageView) findViewById(ResourcesUtil.getId("gcIvGameIcon"));
        // Default game image until the real icon is loaded
        mIvGameIcon.setBackgroundResource(Const.IMG_GAME);
        mTvGameName = (TextView) findViewById(ResourcesUtil.getId("gcTvGameName"));
        mTvGameUserNum = (TextView) findViewById(ResourcesUtil.getId("gcTvUserNum"));
        mTvGameFeints = (TextView) findViewById(ResourcesUtil.getId("gcTvAchievementNum"));
        mTvGameName.setText(mGameName);

        mLvInfo = (ListView) findViewById(ResourcesUtil.getId("gcLvInfo"));
        // The activity itself receives scroll events, and those events drive paging through
        // onScroll and onScrollStateChanged.
        mLvInfo.setOnScrollListener(this);
        // Click handlers start cleared. initListView installs one only for the achievement and
        // topic tabs.
        mLvInfo.setOnItemClickListener(null);
        mLvInfo.setOnItemLongClickListener(null);
        // All four adapters are created up front and kept for the activity's life, so switching
        // tabs only rebinds them. This method also runs again after a landscape reset, which
        // replaces them with fresh adapters.
        mAdapterDynamic = new MovementListAdapter(this);
        mAdapterScore = new ScoreListAdapter(this);
        mAdapterAchievementUser = new AchievementPlayerAdapter(this);
        mAdapterTopic = new TopicalListAdapter(this);

        mTabView = (TabView) findViewById(ResourcesUtil.getId("gcTabView"));
        // Tab labels are passed as string resource ids in tab order, and that order must match the
        // index values used in mTabIndex and every switch below.
        mTabView.initView(new int[] { ResourcesUtil.getString("gc_game_tab_dynamic"),
                ResourcesUtil.getString("gc_game_tab_leaderboard"), ResourcesUtil.getString("gc_game_tab_achievement"),
                ResourcesUtil.getString("gc_game_tab_topic") });

        // Every tab listener follows the same two steps: record the index, then rebind and reload
        // the list.
        mTabView.setListener(0, new OnClickListener() {

            @Override
            public void onClick(View v) {
                mTabIndex = 0;
                initListView();
            }
        });
        mTabView.setListener(1, new OnClickListener() {

            @Override
            public void onClick(View v) {
                mTabIndex = 1;
                initListView();
            }
        });
        mTabView.setListener(2, new OnClickListener() {

            @Override
            public void onClick(View v) {
                mTabIndex = 2;
                initListView();
            }
        });

        mTabView.setListener(3, new OnClickListener() {

            @Override
            public void onClick(View v) {
                mTabIndex = 3;
                initListView();
            }
        });
        // Runs only after all four listeners are registered, so whichever tab mTabIndex names
        // already has its handler in place.
        mTabView.click(mTabIndex);
    }

    /**
     * According to different tag index setting different list information. tabIndex:0:game dynamic;1:leaderboard;2:Achievement;3:Topic
     */
    final void initListView() {
        switch (mTabIndex) {
        case 0:
            // Hands the adapter this tab's backing list. The fetch callbacks append to that same
            // list field and then notify the adapter.
            mAdapterDynamic.setItems(mMovements);
            mLvInfo.setAdapter(mAdapterDynamic);
            mLvInfo.setOnItemClickListener(null);
            // The adapters of the tabs not shown are released, so only the bound adapter is active
            // at a time.
            mAdapterAchievementUser.release();
            mAdapterScore.release();
            mAdapterTopic.release();
            break;
        case 1:
            mAdapterScore.setItems(mScores);
            mLvInfo.setAdapter(mAdapterScore);
            mLvInfo.setOnItemClickListener(null);
            mAdapterAchievementUser.release();
            mAdapterDynamic.release();
            mAdapterTopic.release();
            break;
        case 2:
            mAdapterAchievementUser.setItems(mAchievementUsers);
            mLvInfo.setAdapter(mAdapterAchievementUser);
            mLvInfo.setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The row is read back from the list's adapter and cast to User, so this
                    // handler is only correct while the achievement adapter is bound, which case 2
                    // guarantees.
                    User user = (User) parent.getItemAtPosition(position);
                    // Taps where the adapter returns null for the position start nothing.
                    if (user != null) {
                        Intent intent = new Intent(GameHomeActivity.this, AchievementOfUserActivity.class);
                        intent.putExtra("userId", user.getUserId());
                        intent.putExtra("userName", user.getName());
                        intent.putExtra("gameId", mGameId);
                        startActivity(intent);
                    }
                }
            });
            mAdapterScore.release();
            mAdapterDynamic.release();
            mAdapterTopic.release();
            break;
        case 3:
            mAdapterTopic.setItems(mTopicals);
            mLvInfo.setAdapter(mAdapterTopic);
            mLvInfo.setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Topical topical = (Topical) parent.getItemAtPosition(position);
                    if (topical != null) {
                        // The topic's id, text, author, reply count and creation date are copied
                        // into extras, so the reply screen can draw the topic before loading its
                        // replies.
                        Intent intent = new Intent(GameHomeActivity.this, TopicalReplyListActivity.class);
                        intent.putExtra("topicalId", topical.getTopicalId());
                        intent.putExtra("content", topical.getContent());
                        intent.putExtra("name", topical.getName());
                        intent.putExtra("userId", topical.getUserId());
                        intent.putExtra("responseNum", topical.getResponseNum());
                        intent.putExtra("createDate", topical.getCreateDate());
                        startActivity(intent);
                    }
                }
            });
            mAdapterAchievementUser.release();
            mAdapterDynamic.release();
            mAdapterScore.release();
            break;
        }
        // Every tab switch ends in a reload of page 1 for the new tab, unless that tab's fetch is
        // still in flight.
        refresh();
    }

    /**
     * Get the Infomation of the game
     */
    private void refreshGameInfo() {
        // Read from local DB firstly
        final Game localGame = DBHelper.getHelper(this).getGameById(mGameId);
        // A cached game lets the icon load immediately, before the network reply arrives.
        if (localGame != null) {
            Game.getGameIcon(this, localGame, mIvGameIcon);
        }
        // Then read from network
        mLnlGameInfo.setVisibility(View.GONE);
        mLnlProgress.setVisibility(View.VISIBLE);
        Game.getGameInfo(mGameId, new Game.LoadCallback() {

            @Override
            public void onFailure(String message) {
                Util.showMessage(GameHomeActivity.this, ResourcesUtil.getString("gc_game_no_detail_info"));
                // With no game details available, the screen is closed rather than left empty.
                GameHomeActivity.this.finish();
            }

            @Override
            public void onSuccess(Game game) {
                if (game == null) {
                    Util.showMessage(GameHomeActivity.this, ResourcesUtil.getString("gc_game_no_detail_info"));
                    GameHomeActivity.this.finish();
                } else {
                    // A fresh copy is saved to the local database, so the next visit can show its
                    // icon early through the lookup above.
                    DBHelper.getHelper(GameHomeActivity.this).saveGame(game);
                    showGameInfo(game);
                    // The icon is fetched again only when it was not already loaded from a local
                    // copy with a stored icon blob, which avoids loading it twice.
                    if (localGame == null || localGame.getGameIconBlob() == null) {
                        Game.getGameIcon(GameHomeActivity.this, game, mIvGameIcon);
                    }
                }
            }
        });
    }

    /**
     * show the game's Infomation from the specific game
     * 
     * @param game
     */
    final void showGameInfo(Game game) {
        // A null game leaves the progress panel showing.
        if (game != null) {
            mLnlProgress.setVisibility(View.GONE);
            mLnlGameInfo.setVisibility(View.VISIBLE);
            mTvGameName.setText(game.getGameName());
            // The user count is filled into a localized format string. The next line does the same
            // with the game's achievement count.
            mTvGameUserNum.setText(String.format(getString(ResourcesUtil.getString("gc_game_user_num")), game.getUserNum()));
            mTvGameFeints.setText(String.format(getString(ResourcesUtil.getString("gc_game_achievement_num")), game.getAchievementNum()));
        }
    }

    // Marks the current tab's adapter busy while scrolling and refreshes it once idle
    private void updateAdapterState(boolean isBusy) {
        // Only the bound tab's adapter is touched, because the others were released in
        // initListView.
        switch (mTabIndex) {
        case 0:
            mAdapterDynamic.setBusy(isBusy);
            if (!isBusy) {
                // Once scrolling stops, the adapter is no longer busy, and the notify makes the
                // list rebuild its visible rows.
                mAdapterDynamic.notifyDataSetChanged();
            }
            break;
        case 1:
            mAdapterScore.setBusy(isBusy);
            if (!isBusy) {
                mAdapterScore.notifyDataSetChanged();
            }
            break;
        case 2:
            mAdapterAchievementUser.setBusy(isBusy);
            if (!isBusy) {
                mAdapterAchievementUser.notifyDataSetChanged();
            }
            break;
        case 3:
            mAdapterTopic.setBusy(isBusy);
            if (!isBusy) {
                mAdapterTopic.notifyDataSetChanged();
            }
            break;
        }
    }

    /**
     * Reloads the shown tab from page 1. If that tab's fetch is in flight, it returns without
     * clearing anything. For example, leaving tab 0 mid-request and coming back keeps the old
     * rows, and the pending page is appended to them.
     */
    public void fetchData() {
        switch (mTabIndex) {
        case 0:
            if (mIsFetchingDynamic) {
                return;
            }
            // The list is cleared and the header hidden before page 1 is requested, so the adapter
            // shows an empty state until the callback restores the header.
            mMovements.clear();
            mAdapterDynamic.setShowHeader(false);
            mAdapterDynamic.notifyDataSetChanged();
            getGameMovements(1);
            break;
        case 1:
            if (mIsFetchingScore) {
                return;
            }
            mScores.clear();
            mAdapterScore.setShowHeader(false);
            mAdapterScore.notifyDataSetChanged();
            getGameScores(1);
            break;
        case 2:
            if (mIsFetchingAchievementPlayer) {
                return;
            }
            mAchievementUsers.clear();
            mAdapterAchievementUser.setShowHeader(false);
            mAdapterAchievementUser.notifyDataSetChanged();
            getPlayerAchivements(1);
            break;
        case 3:
            if (mIsFetchingTopic) {
                return;
            }
            mTopicals.clear();
            mAdapterTopic.setShowHeader(false);
            mAdapterTopic.notifyDataSetChanged();
            getGameTopicals(1);
            break;
        }
    }

    /**
     * Loads the next page of the shown tab, but only when several conditions all hold: a later
     * page exists according to the shared paging fields, no fetch is in flight for that tab, the
     * last recorded visible position is the adapter's final row, and the list already holds rows.
     */
    public void getNextPage() {
        if (mCurrentPage < mPageCount) {
            switch (mTabIndex) {
            case 0:
                // Worked case: with mPageCount 3, mCurrentPage 1 and an adapter reporting 8 rows,
                // a last visible position of 7 requests page 2. A position of 6 requests nothing.
                if (!mIsFetchingDynamic && mAdapterDynamic != null && mPosition != -1 && mPosition == mAdapterDynamic.getCount() - 1
                        && mMovements.size() > 0) {
                    // The next page number comes from the shared mCurrentPage, which only this
                    // tab's callback updates while the tab is shown.
                    getGameMovements(mCurrentPage + 1);
                }
                break;
            case 1:
                if (!mIsFetchingScore && mAdapterScore != null && mPosition != -1 && mPosition == mAdapterScore.getCount() - 1
                        && mScores.size() > 0) {
                    getGameScores(mCurrentPage + 1);
                }
                break;
            case 2:
                if (!mIsFetchingAchievementPlayer && mAdapterAchievementUser != null && mPosition != -1
                        && mPosition == mAdapterAchievementUser.getCount() - 1 && mAchievementUsers.size() > 0) {
                    getPlayerAchivements(mCurrentPage + 1);
                }
                break;
            case 3:
                if (!mIsFetchingTopic && mAdapterTopic != null && mPosition != -1 && mPosition == mAdapterTopic.getCount() - 1
                        && mTopicals.size() > 0) {
                    getGameTopicals(mCurrentPage + 1);
                }
                break;
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // When every row fits on screen, the list cannot be scrolled, so no idle scroll state ever
        // arrives. This branch checks for the next page directly in that case. A list of one row
        // does not trigger it.
        if (visibleItemCount == totalItemCount && totalItemCount > 1) {
            mPosition = view.getLastVisiblePosition();
            getNextPage();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
        // When the list is flinging
        case OnScrollListener.SCROLL_STATE_FLING:
            // Both flinging and finger scrolling mark the adapter busy. Only the idle state below
            // clears it.
            updateAdapterState(true);
            break;

        // When use your finger to slide the screen
        case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
            updateAdapterState(true);
            break;

        // When the list has stopped scrolling
        case OnScrollListener.SCROLL_STATE_IDLE:
            updateAdapterState(false);
            // The last visible position is recorded before getNextPage, which compares it with the
            // adapter's final row index.
            mPosition = view.getLastVisiblePosition();
            getNextPage();
            break;
        }
    }

    @Override
    protected void onUIResetedWhenLandscape() {
        super.onUIResetedWhenLandscape();
        // The old tab views are removed before initControl adds them again, so the tabs are not
        // duplicated. Re-running initControl also re-selects the current tab, which reloads its
        // list, and the game info is then fetched again.
        mTabView.removeViews();
        initControl();
        refreshGameInfo();
    }

    @Override
    protected void onUIResetedWhenPortrait() {
        super.onUIResetedWhenPortrait();
    }

    /**
     * Public entry that reloads page 1 of the shown tab through fetchData.
     */
    public void refresh() {
        fetchData();
    }

    @Override
    public void release() {
        // Empties all four backing lists and releases every adapter, whichever tab is shown.
        mAchievementUsers.clear();
        mMovements.clear();
        mScores.clear();
        mTopicals.clear();
        mAdapterAchievementUser.release();
        mAdapterDynamic.release();
        mAdapterScore.release();
        mAdapterTopic.release();
    }
}
