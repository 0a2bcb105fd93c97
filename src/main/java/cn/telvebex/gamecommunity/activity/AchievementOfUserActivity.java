/*
 * Shows one user's achievements for one game in a list. onCreate reads userId, userName and gameId
 * from the launching Intent, binds an adapter to the shared mAchievements list and puts the user
 * name into the title. fetchData then clears the list, hides the adapter header and starts an
 * asynchronous request. Its callback appends the results or shows the error message, and in both
 * cases shows the header again. mIsFetchingData stops a second request from starting while one is
 * pending.
 */
package cn.telvebex.gamecommunity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import cn.telvebex.gamecommunity.adapter.AchievementListAdapter;
import cn.telvebex.gamecommunity.resource.Achievement;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.Util;

import java.util.ArrayList;
import java.util.List;

public class AchievementOfUserActivity extends BaseActivity
{

    private String mUserId = null;
    private String mUserName = null;
    private String mGameId = null;

    AchievementListAdapter mAchievementListAdapter = null;
    List mAchievements = new ArrayList(); // 玩家成就列表
    boolean mIsFetchingData = false;

    private ListView mLvFriendAchievements = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(ResourcesUtil.getLayout("gc_activity_achievement_of_user"));

        Intent intent = getIntent();
        if (intent != null)
        {
            mUserId = intent.getStringExtra("userId");
            mUserName = intent.getStringExtra("userName");
            mGameId = intent.getStringExtra("gameId");
            // The adapter is only created here, and fetchData dereferences it, so the Intent
            // branch must run before fetchData.
            initControl();
        }
        initTitle(String.format(getString(ResourcesUtil.getString("gc_achievement_title_of_user")), mUserName));
        fetchData();
    }

    private void fetchData()
    {
        // While a request is pending, this call is dropped instead of clearing the list under it.
        if (mIsFetchingData) return;
        mAchievements.clear();
        // The header stays hidden while loading; both callbacks turn it back on.
        mAchievementListAdapter.setShowHeader(false);
        mAchievementListAdapter.notifyDataSetChanged();
        getFriendAchievements();
    }

    private void initControl()
    {
        mAchievementListAdapter = new AchievementListAdapter(this);
        mAchievementListAdapter.setItems(mAchievements);
        mLvFriendAchievements = (ListView) findViewById(ResourcesUtil.getId("gcLvAchievements"));
        mLvFriendAchievements.setAdapter(mAchievementListAdapter);
    }

    private void refresh()
    {
        fetchData();
    }

    @Override
    protected void onUIResetedWhenLandscape()
    {
        super.onUIResetedWhenLandscape();
        // The layout was just re-set by BaseActivity, so the list view is looked up again and
        // given a new adapter over the same mAchievements list, keeping the data already loaded.
        initControl();
        mAchievementListAdapter.setShowHeader(true);
        mAchievementListAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onUIResetedWhenPortrait()
    {
        super.onUIResetedWhenPortrait();
    }

    @Override
    public void release()
    {
        mAchievements.clear();
        mAchievementListAdapter.release();
    }

    private void getFriendAchievements()
    {
        mIsFetchingData = true;
        Achievement.getUserAchievements(mGameId, mUserId, new Achievement.ListCallback()
        {

            @Override
            public void onFailure(String message)
            {
                Util.showMessage(AchievementOfUserActivity.this, message);
                mAchievementListAdapter.setShowHeader(true);
                mAchievementListAdapter.notifyDataChanged(true);
                // The flag is cleared last, so a new fetch can only start after the header has
                // been restored.
                mIsFetchingData = false;
            }

            @Override
            public void onSuccess(List result)
            {
                mIsFetchingData = false;
                // Appends to the list that fetchData cleared, so the list holds only this
                // response.
                mAchievements.addAll(result);
                mAchievementListAdapter.setShowHeader(true);
                mAchievementListAdapter.notifyDataSetChanged();
            }
        });
    }

}
