package cn.telvebex.gamecommunity.activity;

import android.content.Intent;
import android.os.Bundle;

import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.view.ScoreView;

/**
 * Scores of one leaderboard, opened from a leaf of the leaderboard categories. The leaderboard
 * comes from the Intent extras "leaderboard_type" (int) and "leaderboard_id".
 */
public class LeaderboardScoreActivity extends BaseActivity
{

    private ScoreView mScoreView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(ResourcesUtil.getLayout("gc_activity_leaderboard_score"));
        initTitle(getString(ResourcesUtil.getString("gc_title_itr_leaderboard")));

        Intent intent = getIntent();
        mScoreView = (ScoreView) findViewById(ResourcesUtil.getId("gcScoreView"));
        mScoreView.setActivity(this);
        mScoreView.initView(intent.getIntExtra("leaderboard_type", 0), intent.getStringExtra("leaderboard_id"));
    }

    @Override
    protected void release()
    {
        if (mScoreView != null)
        {
            mScoreView.release();
        }
    }

}
