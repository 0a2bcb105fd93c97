/*
 * Shows the players who hold one medal, 8 per page, under a header with the medal's title,
 * description and icon read from DBHelper. fetchData clears the list and requests page 1. The
 * scroll callbacks record the last visible position and call getNextPage, which asks for the next
 * page once the end of the list is visible. mIsFetchingData, mCurrentPage and mPageCount are
 * shared by these paths and set by the request callbacks. The adapter is marked busy while the
 * list is being dragged or flung.
 */
package cn.telvebex.gamecommunity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.telvebex.gamecommunity.adapter.MedalPlayerAdapter;
import cn.telvebex.gamecommunity.db.DBHelper;
import cn.telvebex.gamecommunity.resource.Achievement;
import cn.telvebex.gamecommunity.utility.Const;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.Util;

import java.util.ArrayList;
import java.util.List;

public class MedalPlayerActivity extends BaseActivity implements AbsListView.OnScrollListener {
    /**
     * Last visible position recorded by the scroll callbacks; getNextPage compares it with the
     * adapter's last index.
     */
    private int mPosition = 0;
    private ListView mLvUsers;
    MedalPlayerAdapter mAdapterPlayer;
    int mCurrentPage;
    int mPageCount;
    private static final int PAGE_SIZE = 8;
    /**
     * Stays true for the whole request, so scroll events cannot start a second page load at the
     * same time.
     */
    boolean mIsFetchingData = false;
    private TextView mTvMedalName;
    private TextView mTvMedalDesc;
    private ImageView mIvMedalIcon;
    List mUsers = new ArrayList();
    private String mMedalId;

    private void fetchData() {
        if (!mIsFetchingData) {
            mUsers.clear();
            mAdapterPlayer.setShowHeader(false);
            mAdapterPlayer.notifyDataSetChanged();
            getMedalPlayers(1);
        }
    }

    private void getMedalPlayers(int pageNo) {
        mIsFetchingData = true;
        Achievement.getMedalPlayers(mMedalId, pageNo, PAGE_SIZE,
                new Achievement.GetPlayersCallback() {

                    @Override
                    public void onSuccess(List users, int pageCount,
                            int currentPage) {
                        // Page state comes from the response, so the next request asks for
                        // currentPage + 1.
                        mCurrentPage = currentPage;
                        mPageCount = pageCount;
                        mIsFetchingData = false;
                        // Pages are appended, so the list grows as more pages load; fetchData is
                        // the only place that empties it.
                        mUsers.addAll(users);
                        mAdapterPlayer.setShowHeader(true);
                        mAdapterPlayer.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(String errorMsg) {
                        Util.showMessage(MedalPlayerActivity.this, errorMsg);
                        mAdapterPlayer.setShowHeader(true);
                        mAdapterPlayer.notifyDataChanged(true);
                        mIsFetchingData = false;
                    }
                });
    }

    private void getNextPage() {
        // Loads more only when no request is running, more pages remain and the last visible
        // position is the adapter's last index. Example: pageCount 3, currentPage 1, adapter count
        // 8 and last visible position 7 request page 2. With currentPage 3 nothing happens.
        if (!mIsFetchingData && mCurrentPage < mPageCount
                && mAdapterPlayer != null && mPosition != -1
                && mPosition == mAdapterPlayer.getCount() - 1 && mUsers.size() > 0) {
            getMedalPlayers(mCurrentPage + 1);
        }
    }

    private void initControl() {
        mIvMedalIcon = (ImageView) findViewById(ResourcesUtil.getId("gc_image1"));
        // The default medal image stays until getAchievementIcon sets the real one. If the medal
        // is not found locally, the name and description are left as they are.
        mIvMedalIcon.setImageResource(Const.IMG_MEDAL);
        mTvMedalName = (TextView) findViewById(ResourcesUtil.getId("gc_text1"));
        mTvMedalDesc = (TextView) findViewById(ResourcesUtil.getId("gc_text2"));

        mAdapterPlayer = new MedalPlayerAdapter(this);
        mAdapterPlayer.setItems(mUsers);

        mLvUsers = (ListView) findViewById(ResourcesUtil.getId("gcLvMedals"));
        mLvUsers.setOnScrollListener(this);
        mLvUsers.setOnItemClickListener(null);
        mLvUsers.setAdapter(mAdapterPlayer);

        Achievement achievement = DBHelper.getHelper(this).getAchievementById(
                mMedalId);
        if (achievement != null) {
            mTvMedalName.setText(achievement.getTitle());
            mTvMedalDesc.setText(achievement.getDescription());
            Achievement.getAchievementIcon(this, achievement, mIvMedalIcon);
        }
    }

    private void refresh() {
        fetchData();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourcesUtil.getLayout("gc_activity_medal_player"));

        Intent intent = getIntent();
        // initControl runs only when there is an Intent, so mMedalId is read before the header
        // lookup uses it.
        if (intent != null) {
            mMedalId = intent.getStringExtra("achievementId");
            initControl();
        }

        initTitle(getString(ResourcesUtil.getString("gc_medal_title_player")));

        fetchData();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        // When every item fits on screen the list cannot be scrolled to its end, so this loads the
        // next page as soon as more than one item is shown.
        if ((visibleItemCount == totalItemCount) && totalItemCount > 1) {
            mPosition = view.getLastVisiblePosition();
            getNextPage();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
        // 当前滚动状态空闲
        case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
            // Busy is cleared, then the adapter is notified so rows are bound again with busy off.
            mAdapterPlayer.setBusy(false);
            // 重新加载部分视图
            mAdapterPlayer.notifyDataSetChanged();
            // 记录最后一次滚动到的位置
            mPosition = view.getLastVisiblePosition();
            getNextPage();
            break;
        // 当前滚动状态在滑动
        case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
            mAdapterPlayer.setBusy(true);
            break;
        // 当前滚动状态在发动
        case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
            mAdapterPlayer.setBusy(true);
            break;
        }
    }

    @Override
    protected void onUIResetedWhenLandscape() {
        super.onUIResetedWhenLandscape();

        // Rebuilding reads the header from DBHelper again and binds a new adapter to the same
        // mUsers, so loaded pages are kept.
        initControl();

        mAdapterPlayer.setShowHeader(true);
        mAdapterPlayer.notifyDataSetChanged();
    }

    @Override
    protected void onUIResetedWhenPortrait() {
        super.onUIResetedWhenPortrait();
    }

    @Override
    public void release() {
        mUsers.clear();
        mAdapterPlayer.release();
    }
}
