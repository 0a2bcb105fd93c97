/*
 * Lists the players who earned one achievement, ten per page, under that achievement's details.
 * refresh fills the name, score, description and icon from the local database when a record
 * exists, then fetchData clears the list and requests page 1. Scroll callbacks record the last
 * visible position and call getNextPage, which asks for mCurrentPage + 1 only when the last row is
 * visible and more pages remain. The success callback stores the page number and page count
 * returned by the server in the paging fields that BaseActivity provides. mIsFetchingData keeps
 * requests from overlapping.
 */
package cn.telvebex.gamecommunity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.telvebex.gamecommunity.adapter.AchievementPlayerAdapter;
import cn.telvebex.gamecommunity.db.DBHelper;
import cn.telvebex.gamecommunity.resource.Achievement;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.Util;

import java.util.ArrayList;
import java.util.List;

public class AchievementPlayerActivity extends BaseActivity implements OnScrollListener
{

    /**
     * Rows requested per page; the server's pageCount tells how many pages there are.
     */
    private static final int PAGE_SIZE = 10;

    private String mAchievementId = null;

    AchievementPlayerAdapter mAdapterUser = null; // 获得该成就的玩家列表
    List mUsers = new ArrayList(); // 获得该成就的玩家列表
    boolean mIsFetchingData = false;

    private TextView mTvAchievementName; // 成就名
    private TextView mTvAchievementFeint; // 成就分值
    private TextView mTvAchievementDesc; // 成就描述
    private ImageView mAchievementIcon; // 成就图标

    private ListView mLvUsers; // 获得该成就的玩家

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(ResourcesUtil.getLayout("gc_activity_achievement_player"));
        initTitle(getString(ResourcesUtil.getString("gc_achievement_title_player")));

        Intent intent = getIntent();
        if (intent != null)
        {
            mAchievementId = intent.getStringExtra("achievementId");
        }
        initControl();
        refresh();
    }

    private void fetchData()
    {
        // A pending request blocks a reload, so the list is never cleared under it.
        if (mIsFetchingData) return;
        mUsers.clear();
        mAdapterUser.setShowHeader(false);
        mAdapterUser.notifyDataSetChanged();
        getAchievementPlayers(1);
    }

    private void getNextPage()
    {
        // Loads more only when no request is pending, pages remain, the list is non-empty and the
        // last visible position is the adapter's last row. E.g. with pageCount 3 and page 1
        // loaded, reaching the bottom asks for page 2; once page 3 is loaded, mCurrentPage >=
        // mPageCount stops further requests.
        if (mIsFetchingData || mCurrentPage >= mPageCount || mAdapterUser == null || mPosition == -1 || mPosition != mAdapterUser.getCount() - 1 || mUsers.size() <= 0) return;
        getAchievementPlayers(mCurrentPage + 1);
    }

    private void initControl()
    {
        mAchievementIcon = (ImageView) findViewById(ResourcesUtil.getId("gcAchievementIcon"));
        mAchievementIcon.setImageResource(ResourcesUtil.getDrawableId("gc_icon_open"));

        mTvAchievementName = (TextView) findViewById(ResourcesUtil.getId("gcTvAchievementName"));
        mTvAchievementFeint = (TextView) findViewById(ResourcesUtil.getId("gcTvAchievementFeint"));
        mTvAchievementDesc = (TextView) findViewById(ResourcesUtil.getId("gcTvAchievementDesc"));

        mAdapterUser = new AchievementPlayerAdapter(this);
        mAdapterUser.setItems(mUsers);
        mLvUsers = (ListView) findViewById(ResourcesUtil.getId("gcLvUsers"));
        mLvUsers.setAdapter(mAdapterUser);
        mLvUsers.setOnScrollListener(this);
    }

    private void refresh()
    {
        // The local record may be missing; the fields then keep their layout text and the default
        // open icon, and the player list still loads.
        Achievement achievement = DBHelper.getHelper(this).getAchievementById(mAchievementId);
        if (achievement != null)
        {// 有本地数据，则显示出来
            mTvAchievementName.setText(achievement.getTitle());
            mTvAchievementFeint.setText(String.valueOf(achievement.getGamerScore()));
            mTvAchievementDesc.setText(achievement.getDescription());
            Achievement.getAchievementIcon(this, achievement, mAchievementIcon);
        }

        fetchData();
    }

    @Override
    protected void onUIResetedWhenLandscape()
    {
        super.onUIResetedWhenLandscape();
        // The layout was re-set by BaseActivity, so every view is looked up again and the details
        // are refilled; mUsers keeps the players already loaded.
        initControl();
        Achievement achievement = DBHelper.getHelper(this).getAchievementById(mAchievementId);
        if (achievement != null)
        {
            mTvAchievementName.setText(achievement.getTitle());
            mTvAchievementFeint.setText(String.valueOf(achievement.getGamerScore()));
            mTvAchievementDesc.setText(achievement.getDescription());
            Achievement.getAchievementIcon(this, achievement, mAchievementIcon);
        }
        mAdapterUser.setShowHeader(true);
        mAdapterUser.notifyDataSetChanged();
    }

    @Override
    protected void onUIResetedWhenPortrait()
    {
        super.onUIResetedWhenPortrait();
    }

    @Override
    public void release()
    {
        mUsers.clear();
        mAdapterUser.release();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        // When every item fits on screen no scroll ends in an idle state, so this path lets a
        // short list still fetch the next page.
        if (visibleItemCount == totalItemCount && totalItemCount > 1)
        {
            mPosition = view.getLastVisiblePosition();
            getNextPage();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
        switch (scrollState)
        {
        case OnScrollListener.SCROLL_STATE_FLING:
            // The adapter is marked busy while the list is moving and set idle again when
            // scrolling stops.
            mAdapterUser.setBusy(true);
            break;
        case OnScrollListener.SCROLL_STATE_IDLE:
            mAdapterUser.setBusy(false);
            // Redraws rows that were skipped while busy, then checks whether the bottom has been
            // reached.
            mAdapterUser.notifyDataSetChanged();
            mPosition = view.getLastVisiblePosition();
            getNextPage();
            break;
        case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
            mAdapterUser.setBusy(true);
            break;
        default:
            break;
        }
    }

    private void getAchievementPlayers(int currentPage)
    {
        mIsFetchingData = true;
        Achievement.getAchievementPlayers(mAchievementId, currentPage, PAGE_SIZE, new Achievement.GetPlayersCallback()
        {

            @Override
            public void onFailure(String message)
            {
                Util.showMessage(AchievementPlayerActivity.this, message);
                mAdapterUser.setShowHeader(true);
                mAdapterUser.notifyDataChanged(true);
                mIsFetchingData = false;
            }

            @Override
            public void onSuccess(List result, int pageCount, int currentPage)
            {
                // Paging comes from the server's reply, not from the requested page number.
                mCurrentPage = currentPage;
                mPageCount = pageCount;
                mIsFetchingData = false;
                mUsers.addAll(result);
                mAdapterUser.setShowHeader(true);
                mAdapterUser.notifyDataSetChanged();
            }
        });
    }
}
