/*
 * Shows a game's score leaderboard as four switchable lists (total, day, week and month, selected
 * by data span 0 or other, 1, 2 and 3), each with its own list, adapter and in-flight flag.
 * initView wires the tab listeners; a tab click sets mLeaderboardDataSpan first, then attaches
 * that span's adapter and calls refresh, which loads page 1. Scroll callbacks record the last
 * visible row and call getNextPage, which requests the following page through getScores once the
 * user reaches the bottom. The paging counters mCurrentPage and mPageCount are shared by all
 * spans, so getScores only updates them for the span that is on screen when a response arrives.
 */
package cn.telvebex.gamecommunity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;

import cn.telvebex.gamecommunity.adapter.ScoreListAdapter;
import cn.telvebex.gamecommunity.resource.Score;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.ScoreType;
import cn.telvebex.gamecommunity.utility.Util;

import java.util.ArrayList;
import java.util.List;

public class ScoreView extends BaseView implements OnScrollListener {

    ListView mLvLeaderboard;

    /**
     * Selects which of the four lists, adapters and fetch flags the dispatching methods use; 1 is
     * day, 2 week, 3 month, and any other value is total.
     */
    int mLeaderboardDataSpan;
    ScoreListAdapter mAdapterTotal, mAdapterDay, mAdapterWeek, mAdapterMonth;
    List mScoresTotal = new ArrayList();
    List mScoresDay = new ArrayList();
    List mScoresWeek = new ArrayList();
    List mScoresMonth = new ArrayList();
    /**
     * One in-flight flag per span, set by getScores before its request and cleared in either
     * callback, so a tab's refresh or paging is skipped while that tab's request is pending.
     */
    private boolean mIsFetchingScoresTotal = false;
    private boolean mIsFetchingScoresDay = false;
    private boolean mIsFetchingScoresWeek = false;
    private boolean mIsFetchingScoresMonth = false;

    private String mLeaderboardId;
    private int mLeaderboardType;

    private static final int PAGE_SIZE = 8;

    public ScoreView(Context context) {
        super(context);
    }

    public ScoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Loads the next page only when more pages remain, the last visible row is the adapter's last
     * row, the list already holds a page, and this span has no request pending. Example: page 2 of
     * 5, adapter count 17 and mPosition 16 requests page 3.
     */
    private void getNextPage(final ScoreListAdapter adapter, List items) {
        if (mCurrentPage < mPageCount && adapter != null && mPosition != -1 && mPosition == adapter.getCount() - 1) {
            if (items.size() > 0 && !isFetching(mLeaderboardDataSpan)) {
                getScores(mLeaderboardDataSpan, adapter, items, mCurrentPage + 1);
            }
        }
    }

    /**
     * Requests one page of PAGE_SIZE scores for the given span and appends it to items. dataSpan
     * is captured, so the callbacks clear the right flag even if the user has switched tabs
     * meanwhile.
     */
    private void getScores(final int dataSpan, final ScoreListAdapter adapter, final List items, final int pageNum) {
        updateFetchingValue(dataSpan, true);
        ScoreType type = new ScoreType(mCurrentGameId, mLeaderboardId, mLeaderboardType, dataSpan);
        Score.getScores(type, pageNum, PAGE_SIZE, new Score.GetScoresCallback() {

            @Override
            public void onFailure(String resultMsg) {
                Util.showMessage(mActivity, resultMsg);
                adapter.setShowHeader(true);
                adapter.notifyDataChanged(true);
                // The flag is cleared last, so a refresh or paging call for this span stays
                // blocked until the failure has been shown.
                updateFetchingValue(dataSpan, false);
            }

            @Override
            public void onSuccess(Score scoreOfMine, List scores, int pageCount, int currentPage) {
                updateFetchingValue(dataSpan, false);
                // A late reply for a tab the user has left must not overwrite the paging counters
                // of the tab now on screen.
                if (dataSpan == mLeaderboardDataSpan) {
                    mPageCount = pageCount;
                    mCurrentPage = currentPage;
                }
                // On the first page, the player's own score, when returned, is marked and put at
                // the top; later pages skip this so it is added only once.
                if (currentPage == 1 && scoreOfMine != null) {
                    scoreOfMine.isMyScore = true;
                    scores.add(0, scoreOfMine);
                }
                items.addAll(scores);
                adapter.setShowHeader(true);
                // Example: page 3 of 3 turns the more-rows indicator off; page 2 of 3 keeps it on.
                adapter.setHasNextPage(currentPage < pageCount);
                adapter.notifyDataSetChanged();
            }

        });
    }

    /**
     * While the list is being dragged or flung the current adapter is put in busy mode; when
     * scrolling stops it is refreshed and given a chance to load the next page.
     */
    private void updateAdapterState(boolean busy) {
        switch (mLeaderboardDataSpan) {
            case 1:
                mAdapterDay.setBusy(busy);
                if (!busy) {
                    mAdapterDay.notifyDataSetChanged();
                    getNextPage(mAdapterDay, mScoresDay);
                }
                break;
            case 2:
                mAdapterWeek.setBusy(busy);
                if (!busy) {
                    mAdapterWeek.notifyDataSetChanged();
                    getNextPage(mAdapterWeek, mScoresWeek);
                }
                break;
            case 3:
                mAdapterMonth.setBusy(busy);
                if (!busy) {
                    mAdapterMonth.notifyDataSetChanged();
                    getNextPage(mAdapterMonth, mScoresMonth);
                }
                break;
            default:
                mAdapterTotal.setBusy(busy);
                if (!busy) {
                    mAdapterTotal.notifyDataSetChanged();
                    getNextPage(mAdapterTotal, mScoresTotal);
                }
                break;
        }
    }

    private boolean isFetching(int dataSpan) {
        switch (dataSpan) {
            case 1:
                return mIsFetchingScoresDay;
            case 2:
                return mIsFetchingScoresWeek;
            case 3:
                return mIsFetchingScoresMonth;
            default:
                return mIsFetchingScoresTotal;
        }
    }

    /**
     * Same as the two-argument form, applied to the span currently on screen.
     */
    final void updateFetchingValue(boolean isFetching) {
        updateFetchingValue(mLeaderboardDataSpan, isFetching);
    }

    private void updateFetchingValue(int dataSpan, boolean isFetching) {
        switch (dataSpan) {
            case 1:
                mIsFetchingScoresDay = isFetching;
                break;
            case 2:
                mIsFetchingScoresWeek = isFetching;
                break;
            case 3:
                mIsFetchingScoresMonth = isFetching;
                break;
            default:
                mIsFetchingScoresTotal = isFetching;
                break;
        }
    }

    @Override
    public void fetchData() {
        switch (mLeaderboardDataSpan) {
            case 1:
                fetchData(mAdapterDay, mScoresDay);
                break;
            case 2:
                fetchData(mAdapterWeek, mScoresWeek);
                break;
            case 3:
                fetchData(mAdapterMonth, mScoresMonth);
                break;
            default:
                fetchData(mAdapterTotal, mScoresTotal);
                break;
        }
    }

    /**
     * Empties the span's list and hides the header before the request, so the view shows an empty
     * list until page 1 arrives; onSuccess or onFailure turns the header back on.
     */
    public void fetchData(final ScoreListAdapter adapter, final List items) {
        items.clear();
        adapter.setShowHeader(false);
        adapter.notifyDataSetChanged();
        getScores(mLeaderboardDataSpan, adapter, items, 1);
    }

    @Override
    public void getNextPage() {
        switch (mLeaderboardDataSpan) {
            case 1:
                getNextPage(mAdapterDay, mScoresDay);
                break;
            case 2:
                getNextPage(mAdapterWeek, mScoresWeek);
                break;
            case 3:
                getNextPage(mAdapterMonth, mScoresMonth);
                break;
            default:
                getNextPage(mAdapterTotal, mScoresTotal);
                break;
        }
    }

    /**
     * Uses type 0 and leaderboard id "0" as the defaults.
     */
    public void initView() {// 初始化界面
        initView(0, "0");
    }

    public void initView(int type, String id) {// 初始化界面
        mLeaderboardType = type;
        mLeaderboardId = id;
        // Every view lookup, the adapters and the tab listeners are created here, so this must run
        // before any fetch, scroll or release call reaches the adapters.
        mLvLeaderboard = (ListView) findViewById(ResourcesUtil.getId("gcLvScores"));
        mLvLeaderboard.setOnScrollListener(this);
        mAdapterTotal = new ScoreListAdapter(mActivity);
        mAdapterDay = new ScoreListAdapter(mActivity);
        mAdapterWeek = new ScoreListAdapter(mActivity);
        mAdapterMonth = new ScoreListAdapter(mActivity);
        TabView tvLeaderboard = (TabView) findViewById(ResourcesUtil.getId("gcTabView"));
        // The labels are passed in the same order as the listener indexes 0 to 3 below, so each
        // tab index matches its span value.
        tvLeaderboard.initView(new int[] { ResourcesUtil.getString("gc_leaderboard_title_total"), ResourcesUtil.getString("gc_leaderboard_title_day"), ResourcesUtil.getString("gc_leaderboard_title_week"), ResourcesUtil.getString("gc_leaderboard_title_month") });
        tvLeaderboard.setListener(0, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The span is set before refresh, because refresh and all later paging calls read
                // it to pick the list, adapter and flag.
                mLeaderboardDataSpan = 0;
                mAdapterTotal.setItems(mScoresTotal);
                mLvLeaderboard.setAdapter(mAdapterTotal);
                // The three tabs no longer shown have their adapters released; their score lists
                // are kept.
                mAdapterDay.release();
                mAdapterWeek.release();
                mAdapterMonth.release();
                refresh();
            }

        });
        tvLeaderboard.setListener(1, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mLeaderboardDataSpan = 1;
                mAdapterDay.setItems(mScoresDay);
                mLvLeaderboard.setAdapter(mAdapterDay);
                mAdapterTotal.release();
                mAdapterWeek.release();
                mAdapterMonth.release();
                refresh();
            }

        });
        tvLeaderboard.setListener(2, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mLeaderboardDataSpan = 2;
                mAdapterWeek.setItems(mScoresWeek);
                mLvLeaderboard.setAdapter(mAdapterWeek);
                mAdapterDay.release();
                mAdapterTotal.release();
                mAdapterMonth.release();
                refresh();
            }

        });
        tvLeaderboard.setListener(3, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mLeaderboardDataSpan = 3;
                mAdapterMonth.setItems(mScoresMonth);
                mLvLeaderboard.setAdapter(mAdapterMonth);
                mAdapterDay.release();
                mAdapterWeek.release();
                mAdapterTotal.release();
                refresh();
            }

        });
        // Selects tab 0, the total span, as the starting tab.
        tvLeaderboard.click(0);
    }

    @Override
    public void onScroll(AbsListView v, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // When every row fits on screen no scroll reaches the idle state, so paging is tried here.
        // Example: 5 of 5 rows visible triggers it, while a single row (the first-page placeholder
        // or one score) does not.
        if (visibleItemCount == totalItemCount && totalItemCount > 1) {
            mPosition = v.getLastVisiblePosition();
            getNextPage();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView v, int scrollState) {
        switch (scrollState) {
            case OnScrollListener.SCROLL_STATE_IDLE:
                // The last visible position is stored before updateAdapterState, whose getNextPage
                // call compares it with the adapter's last row.
                mPosition = v.getLastVisiblePosition();
                updateAdapterState(false);
                break;
            case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                updateAdapterState(true);
                break;
            case OnScrollListener.SCROLL_STATE_FLING:
                updateAdapterState(true);
                break;
            default:
                break;
        }
    }

    @Override
    public void refresh() {
        switch (mLeaderboardDataSpan) {
            case 1:
                if (!mIsFetchingScoresDay) fetchData(mAdapterDay, mScoresDay);
                break;
            case 2:
                if (!mIsFetchingScoresWeek) fetchData(mAdapterWeek, mScoresWeek);
                break;
            case 3:
                if (!mIsFetchingScoresMonth) fetchData(mAdapterMonth, mScoresMonth);
                break;
            default:
                if (!mIsFetchingScoresTotal) fetchData(mAdapterTotal, mScoresTotal);
                break;
        }
    }

    @Override
    public void release() {
        mScoresDay.clear();
        mScoresMonth.clear();
        mScoresTotal.clear();
        mScoresWeek.clear();
        mAdapterDay.release();
        mAdapterWeek.release();
        mAdapterMonth.release();
        mAdapterTotal.release();
    }

}
