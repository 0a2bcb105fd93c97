/*
 * Shows a paged list of players' standings in one challenge, picked by the challenge id and type
 * passed in the intent. onCreate chooses one of two adapters by type, binds it to the shared
 * mGameUsers list in initControl and then requests page 1. The server callback fills that same
 * list and tells the adapter whether more pages exist. A landscape UI reset rebinds the list view
 * to the existing adapter and data.
 */
package cn.telvebex.gamecommunity.activity;

import android.os.Bundle;
import android.view.Window;
import android.widget.ListView;

import cn.telvebex.gamecommunity.adapter.BaseListAdapter;
import cn.telvebex.gamecommunity.adapter.ChallengeSituation1vNAdapter;
import cn.telvebex.gamecommunity.adapter.ChallengeSituationArenaAdapter;
import cn.telvebex.gamecommunity.resource.GameUser;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.Util;

import java.util.ArrayList;
import java.util.List;

public class ChallengeSituationActivity extends BaseActivity {

	private static final int PAGE_SIZE = 10;
	private ListView mLvChallengeSituations;
	BaseListAdapter mAdapter;
	/**
	 * Shared with the adapter through setItems, so the adapter reads this list directly and the
	 * activity only needs to notify it after changing it.
	 */
	List mGameUsers = new ArrayList();
	private String mChallengeId;
	private int mChallengeType;
	private boolean mIsFetchingData = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(ResourcesUtil.getLayout("gc_activity_challenge_situation"));
		if (getIntent() != null) {
			mChallengeId = getIntent().getStringExtra("challengeId");
			// When the extra is absent the type falls back to 5, which takes the arena branch
			// below.
			mChallengeType = getIntent().getIntExtra("challengeType", 5);
		}
		// Type 1 gets the 1vN adapter; every other value, the default 5 included, gets the arena
		// adapter.
		if (mChallengeType == 1) {
			mAdapter = new ChallengeSituation1vNAdapter(this);
			initTitle(getString(ResourcesUtil.getString("gc_challenge_title_1vn")));
		} else {
			mAdapter = new ChallengeSituationArenaAdapter(this);
			initTitle(getString(ResourcesUtil.getString("gc_challenge_title_arena")));
		}
		initControl();
		fetchData();
	}

	@Override
	protected void onUIResetedWhenLandscape() {
		super.onUIResetedWhenLandscape();
		initControl();
		mAdapter.setShowHeader(true);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onUIResetedWhenPortrait() {
		super.onUIResetedWhenPortrait();
	}

	private void initControl() {
		mLvChallengeSituations = (ListView) findViewById(ResourcesUtil.getId("gcLvSituations"));
		// The cast must match the adapter class chosen in onCreate, which tests the same
		// mChallengeType value.
		if (mChallengeType == 1) {
			((ChallengeSituation1vNAdapter) mAdapter).setItems(mGameUsers);
		} else {
			((ChallengeSituationArenaAdapter) mAdapter).setItems(mGameUsers);
		}
		mLvChallengeSituations.setAdapter(mAdapter);
	}

	private void fetchData() {
		if (!mIsFetchingData) {
			// Empties the rows and hides the header before the request, so old rows are not shown
			// while page 1 loads.
			mGameUsers.clear();
			mAdapter.setShowHeader(false);
			mAdapter.notifyDataSetChanged();
			getSituations(1);
		}
	}

	private void refresh() {
		fetchData();
	}

	private void getSituations(int page) {
		mGameUsers.clear();
		GameUser.getSituations(mChallengeId, page, PAGE_SIZE, new GameUser.ChallengeSituationCallback() {

			@Override
			public void onFailure(String errMessage) {
				Util.showMessage(ChallengeSituationActivity.this, errMessage);
				// A failed load closes the screen after showing the server's message.
				finish();
			}

			@Override
			public void onSuccess(List gameUsers, int pageCount, int currentPage) {
				mPageCount = pageCount;
				mCurrentPage = currentPage;
				mGameUsers.addAll(gameUsers);
				mAdapter.setShowHeader(true);
				// For example, page 1 of 3 marks a next page, while page 3 of 3 does not.
				mAdapter.setHasNextPage(mCurrentPage < mPageCount);
				mAdapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void release() {
		mGameUsers.clear();
		mAdapter.release();
	}
}
