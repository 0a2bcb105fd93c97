/*
 * Shows a three-tab screen of challenge lists (dynamic, arena, result) in one ListView, along with
 * the user's win/loss record and honour points. initView must run first. It binds the widgets,
 * builds the three adapters and the tab listeners, then loads game-level categories and the user
 * record. Each tab click sets mTabIndex and calls initListView, which swaps the adapter and click
 * handler and refetches page 1 through fetchData. Scrolling to the last row calls getNextPage,
 * which appends the next page to that tab's list. Per-tab flags stop overlapping requests, while
 * the page counters are shared by all tabs.
 */
package cn.telvebex.gamecommunity.view;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.telvebex.gamecommunity.activity.ChallengeCreateArenaActivity;
import cn.telvebex.gamecommunity.activity.ChallengeSituationActivity;
import cn.telvebex.gamecommunity.adapter.ChallengeArenaAdapter;
import cn.telvebex.gamecommunity.adapter.ChallengeDynamicAdapter;
import cn.telvebex.gamecommunity.adapter.ChallengeResultAdapter;
import cn.telvebex.gamecommunity.api.GameCommunityMain;
import cn.telvebex.gamecommunity.db.DBHelper;
import cn.telvebex.gamecommunity.resource.Category;
import cn.telvebex.gamecommunity.resource.Challenge;
import cn.telvebex.gamecommunity.resource.Challenge.ListCallback;
import cn.telvebex.gamecommunity.resource.Challenge.UserChallengeCallback;
import cn.telvebex.gamecommunity.resource.GameLevel;
import cn.telvebex.gamecommunity.resource.GameLevel.GameLevelCallback;
import cn.telvebex.gamecommunity.utility.Const;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.Util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ChallengeView extends BaseView implements android.widget.AbsListView.OnScrollListener {

	/**
	 * Number of items requested per page, for every tab.
	 */
	private static final int PAGE_SIZE = 8;
	
	private TextView mTvHonour, mTvResult;
	private ProgressBar mPbGettingUserChallenge;
	private ListView mLvChallenges;
	private Button mBtnCreate;

	/**
	 * Selected tab: 0 is dynamic, 1 is arena and 2 is result. Each tab-dependent branch tests
	 * these three values and does nothing for any other value.
	 */
	int mTabIndex = 0;
	ChallengeDynamicAdapter mAdapterChallengeDynamic;
	ChallengeArenaAdapter mAdapterChallengeArena;
	ChallengeResultAdapter mAdapterChallengeResult;
	/**
	 * One backing list per tab, kept across tab switches. fetchData clears a tab's list before
	 * reloading page 1, and the success callbacks append to it.
	 */
	List mChallengesDynamic = new ArrayList();
	List mChallengesArena = new ArrayList();
	List mChallengesResult = new ArrayList();
	/**
	 * Each flag is set before its tab's request and cleared in both callbacks. While it is true,
	 * fetchData and getNextPage skip that tab, so callers don't start a second request for it.
	 */
	boolean mIsFetchingChallengeDynamic = false;
	boolean mIsFetchingChallengeArena = false;
	boolean mIsFetchingChallengeResult = false;
	boolean mIsFetchingChallengeUser = false;

	public ChallengeView(Context context) {
		super(context);
	}

	public ChallengeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Binds the current tab's list and adapter to the single ListView, resets the row click
	 * handler, then reloads from page 1. Tab 0 clears the handler so its rows do nothing, tab 1
	 * opens a details dialog, and tab 2 starts an activity.
	 */
	final void initListView() {
		if (mTabIndex == 0) {
			mAdapterChallengeDynamic.setItems(mChallengesDynamic);
			mLvChallenges.setAdapter(mAdapterChallengeDynamic);
			mLvChallenges.setOnItemClickListener(null);
		} else if (mTabIndex == 1) {
			mAdapterChallengeArena.setItems(mChallengesArena);
			mLvChallenges.setAdapter(mAdapterChallengeArena);
			mLvChallenges.setOnItemClickListener(new OnItemClickListener() {
				public void onItemClick(AdapterView parent, View v, int position, long id) {
					Challenge challenge = (Challenge) parent.getItemAtPosition(position);
					if (challenge != null) {
						ChallengeDetailsView view = ChallengeDetailsView.getInstance(mActivity);
						// Passing the position, the live arena list and its adapter lets the
						// dialog reach the same data the ListView shows.
						view.initView(mActivity, position, mChallengesArena, mAdapterChallengeArena);
						view.showAsDialog(mActivity);
					}
				}
			});
		} else if (mTabIndex == 2) {
			mAdapterChallengeResult.setItems(mChallengesResult);
			mLvChallenges.setAdapter(mAdapterChallengeResult);
			mLvChallenges.setOnItemClickListener(new OnItemClickListener() {
				public void onItemClick(AdapterView parent, View v, int position, long id) {
					Challenge challenge = (Challenge) parent.getItemAtPosition(position);
					// challenge type 0 opens no details
					if (challenge != null && challenge.getChallengeType() != 0) {
						Intent intent = new Intent(mContext, ChallengeSituationActivity.class);
						intent.putExtra("challengeType", challenge.getChallengeType());
						intent.putExtra("challengeId", challenge.getChallengeId());
						mActivity.startActivity(intent);
					}
				}
			});
		}
		// Every tab switch refetches from page 1 instead of reusing what the list already holds.
		refresh();
	}

	/**
	 * The progress bar and the record text take turns, so exactly one of them is visible.
	 */
	final void showProgress(boolean visible) {
		if (visible) {
			mPbGettingUserChallenge.setVisibility(View.VISIBLE);
			mTvResult.setVisibility(View.GONE);
		} else {
			mPbGettingUserChallenge.setVisibility(View.GONE);
			mTvResult.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Fills in the record text and the honour points. A null challenge, as after a failed fetch,
	 * shows zeros and 0%.
	 */
	final void showUserChallenge(Challenge challenge) {
		String winStr = "0", lostStr = "0", percentStr = "0%", credtiStr = "0";
		if (challenge != null) {
			winStr = String.valueOf(challenge.getWinCount());
			lostStr = String.valueOf(challenge.getLossCount());
			percentStr = String.valueOf(challenge.getWinRate());
			credtiStr = String.valueOf(challenge.getHonorPoints());
		}
		// Three string resources are joined into one format pattern, which is filled with win
		// count, loss count and win rate in that order.
		String pattern = mActivity.getString(ResourcesUtil.getString("gc_challenge_times_win")) + mActivity.getString(ResourcesUtil.getString("gc_challenge_times_fail")) + mActivity.getString(ResourcesUtil.getString("gc_challenge_percent_win"));
		String result = String.format(pattern, winStr, lostStr, percentStr);
		mTvResult.setText(result);
		mTvHonour.setText(String.format(mActivity.getString(ResourcesUtil.getString("gc_challenge_honour")), credtiStr));
	}

	/**
	 * Must be called once before the view is used. It looks up every widget, creates the three
	 * adapters that initListView, getNextPage and release rely on, and wires up the tabs.
	 */
	public void initView() {
		// title view
		TextView tvGame = (TextView) findViewById(ResourcesUtil.getId("gcTvTitle"));
		tvGame.setText(GameCommunityMain.getInstance().getAppName());
		List list = Util.getLocalApps(mActivity);
		ResolveInfo appInfo = Util.findApp(GameCommunityMain.getInstance().getPackageName(), list);
		ImageView ivIcon = (ImageView) findViewById(ResourcesUtil.getId("gcIvGameIcon"));
		// Falls back to the bundled game image when the host package isn't among the local apps.
		if (appInfo != null) {
			ivIcon.setImageDrawable(appInfo.activityInfo.loadIcon(mActivity.getPackageManager()));
		} else {
			ivIcon.setImageResource(Const.IMG_GAME);
		}

		mTvHonour = (TextView) findViewById(ResourcesUtil.getId("gcTvHornor"));
		mTvResult = (TextView) findViewById(ResourcesUtil.getId("gcTvResult"));
		mPbGettingUserChallenge = (ProgressBar) findViewById(ResourcesUtil.getId("gcPbWin"));
		mLvChallenges = (ListView) findViewById(ResourcesUtil.getId("gcTvChallenges"));
		// This view is its own scroll listener, so scrolling drives the paging.
		mLvChallenges.setOnScrollListener(this);
		mAdapterChallengeDynamic = new ChallengeDynamicAdapter(mActivity);
		mAdapterChallengeArena = new ChallengeArenaAdapter(mActivity);
		mAdapterChallengeResult = new ChallengeResultAdapter(mActivity);
		mBtnCreate = (Button) findViewById(ResourcesUtil.getId("gcBtnChallenge"));
		mBtnCreate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, ChallengeCreateArenaActivity.class);
				mActivity.startActivity(intent);
			}
		});

		TabView tabView = (TabView) findViewById(ResourcesUtil.getId("gcTabView"));
		tabView.initView(new int[] { ResourcesUtil.getString("gc_challenge_dynamic"), ResourcesUtil.getString("gc_challenge_arena"), ResourcesUtil.getString("gc_challenge_result") });
		// Each tab listener sets mTabIndex before calling initListView, which reads it to pick the
		// adapter.
		tabView.setListener(0, new OnClickListener() {
			public void onClick(View v) {
				mTabIndex = 0;
				initListView();
			}
		});
		tabView.setListener(1, new OnClickListener() {
			public void onClick(View v) {
				mTabIndex = 1;
				initListView();
			}
		});
		tabView.setListener(2, new OnClickListener() {
			public void onClick(View v) {
				mTabIndex = 2;
				initListView();
			}
		});
		// Selects the first tab before the two loads below start.
		tabView.click(0);
		getGameCross();
		getUserChallenge();
	}

	/**
	 * Loads the user's record unless a load is already running. The flag is cleared in both
	 * callbacks, so a later call can retry.
	 */
	private void getUserChallenge() {
		if (!mIsFetchingChallengeUser) {
			mIsFetchingChallengeUser = true;
			showProgress(true);
			Challenge.getUserChallenge(new UserChallengeCallback() {
				public void onFailure(String msg) {
					Util.showMessage(mActivity, msg);
					showUserChallenge(null);
					showProgress(false);
					mIsFetchingChallengeUser = false;
				}

				public void onSuccess(Challenge challenge) {
					mIsFetchingChallengeUser = false;
					showUserChallenge(challenge);
					showProgress(false);
				}
			});
		}
	}

	/**
	 * Game-level categories are kept in the local database under parent category id -2 for the
	 * current game. The levels are downloaded and cached only when none are stored.
	 */
	private void getGameCross() {
		List gameCross = DBHelper.getHelper(mContext).getGameCrossCategories("-2", mCurrentGameId);
		if (gameCross == null || gameCross.isEmpty()) {
			GameLevel.getGameLevels(null, new GameLevelCallback() {
				public void onFailure(String msg) {
					Util.showMessage(mContext, ResourcesUtil.getString("gc_challenge_no_game_cross"));
				}

				public void onSuccess(List financials) {
					// Old GameCross rows are deleted first, so a reload doesn't leave stale or
					// duplicate entries.
					DBHelper.getHelper(mContext).deleteCategories("GameCross", true);
					// The parent and all child inserts run between lockDatabase and
					// unlockDatabase.
					DBHelper.getHelper(mContext).lockDatabase();
					Category parent = new Category();
					parent.setCategoryId("-2");
					parent.setParentId("0");
					parent.setKey("GameCross");
					parent.setName("GameCross");
					long parentId = DBHelper.getHelper(mContext).insertCategory(parent);
					parent.setId(parentId);
					int i = 0;
					for (Iterator iter = financials.iterator(); iter.hasNext();) {
						i++;
						GameLevel gameLevel = (GameLevel) iter.next();
						Category child = new Category();
						// Children get negative ids counting down from -3, which keeps them
						// distinct from the parent's -2. The first level gets -3 and the second
						// gets -4.
						child.setCategoryId(String.valueOf(-(i + 2)));
						child.setKey(gameLevel.getLeaderboardId());
						child.setName(gameLevel.getTitle());
						child.setParentId("-2");
						// The description holds the game id, which getGameCrossCategories receives
						// alongside -2 when the categories are read back.
						child.setDescription(mCurrentGameId);
						long childId = DBHelper.getHelper(mContext).insertCategory(child);
						child.setId(childId);
					}
					DBHelper.getHelper(mContext).unlockDatabase();
				}
			});
		}
	}

	/**
	 * Triggers paging when the whole list fits on screen, where the user can't scroll to reach the
	 * end. For example, with 3 rows all visible, the last visible position is 2.
	 */
	public void onScroll(AbsListView view, int firstVisiblePosition, int visibleItemCount, int totalItemCount) {
		if (visibleItemCount == totalItemCount && totalItemCount > 1) {
			mPosition = view.getLastVisiblePosition();
			getNextPage();
		}
	}

	/**
	 * When scrolling stops, records the last visible row so getNextPage can test whether it is the
	 * final one.
	 */
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: // 当屏幕停止滚动时
			mPosition = view.getLastVisiblePosition();
			getNextPage();
			break;
		}
	}

	/**
	 * Requests page mCurrentPage + 1 for the shown tab only when four conditions hold: pages
	 * remain, no request for that tab is running, the tab already has items, and the last visible
	 * row is the adapter's last row. For example, page 1 of 3 with adapter count 8 and last
	 * visible row 7 requests page 2.
	 */
	public void getNextPage() {
		if (mCurrentPage < mPageCount) {
			if (mTabIndex == 0) {
				if (!mIsFetchingChallengeDynamic && mAdapterChallengeDynamic != null && mPosition != -1 && mPosition == mAdapterChallengeDynamic.getCount() - 1 && mChallengesDynamic.size() > 0) {
					getChallengeDynamicList(mCurrentPage + 1);
				}
			} else if (mTabIndex == 1) {
				if (!mIsFetchingChallengeArena && mAdapterChallengeArena != null && mPosition != -1 && mPosition == mAdapterChallengeArena.getCount() - 1 && mChallengesArena.size() > 0) {
					getChallengeArenaList(mCurrentPage + 1);
				}
			} else if (mTabIndex == 2) {
				if (!mIsFetchingChallengeResult && mAdapterChallengeResult != null && mPosition != -1 && mPosition == mAdapterChallengeResult.getCount() - 1 && mChallengesResult.size() > 0) {
					getChallengeResultList(mCurrentPage + 1);
				}
			}
		}
	}

	/**
	 * The three list loaders share one pattern. Each marks its tab busy and requests PAGE_SIZE
	 * items. On success it appends instead of replacing, so a page-1 load must follow a clear.
	 */
	private void getChallengeDynamicList(int pageNo) {
		mIsFetchingChallengeDynamic = true;
		Challenge.getChallengeDynamic(pageNo, PAGE_SIZE, new ListCallback() {

			public void onFailure(String msg) {
				Util.showMessage(mActivity, msg);
				mAdapterChallengeDynamic.setShowHeader(true);
				mAdapterChallengeDynamic.notifyDataChanged(true);
				mIsFetchingChallengeDynamic = false;
			}

			public void onSuccess(List result, int pageCount, int currentPage) {
				// The page counters are shared by all three tabs and are taken only from a reply
				// for the tab now shown.
				if (mTabIndex == 0) {
					mPageCount = pageCount;
					mCurrentPage = currentPage;
				}
				mIsFetchingChallengeDynamic = false;
				mChallengesDynamic.addAll(result);
				mAdapterChallengeDynamic.setShowHeader(true);
				// A next page is flagged while currentPage < pageCount: page 2 of 3 gives true,
				// and page 3 of 3 gives false.
				mAdapterChallengeDynamic.setHasNextPage(currentPage < pageCount);
				mAdapterChallengeDynamic.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Follows the same flow as getChallengeDynamicList, for the arena tab (index 1).
	 */
	private void getChallengeArenaList(int pageNo) {
		mIsFetchingChallengeArena = true;
		Challenge.getArenaList(pageNo, PAGE_SIZE, new ListCallback() {

			public void onFailure(String msg) {
				Util.showMessage(mActivity, msg);
				mAdapterChallengeArena.setShowHeader(true);
				mAdapterChallengeArena.notifyDataChanged(true);
				mIsFetchingChallengeArena = false;
			}

			public void onSuccess(List result, int pageCount, int currentPage) {
				// The shared counters update only if the arena tab is still the one shown.
				if (mTabIndex == 1) {
					mPageCount = pageCount;
					mCurrentPage = currentPage;
				}
				mIsFetchingChallengeArena = false;
				mChallengesArena.addAll(result);
				mAdapterChallengeArena.setShowHeader(true);
				mAdapterChallengeArena.setHasNextPage(currentPage < pageCount);
				mAdapterChallengeArena.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Follows the same flow as getChallengeDynamicList, for the result tab (index 2).
	 */
	private void getChallengeResultList(int pageNo) {
		mIsFetchingChallengeResult = true;
		Challenge.getResultList(pageNo, PAGE_SIZE, new ListCallback() {

			public void onFailure(String msg) {
				Util.showMessage(mActivity, msg);
				mAdapterChallengeResult.setShowHeader(true);
				mAdapterChallengeResult.notifyDataChanged(true);
				mIsFetchingChallengeResult = false;
			}

			public void onSuccess(List result, int pageCount, int currentPage) {
				// The shared counters update only if the result tab is still the one shown.
				if (mTabIndex == 2) {
					mPageCount = pageCount;
					mCurrentPage = currentPage;
				}
				mIsFetchingChallengeResult = false;
				mChallengesResult.addAll(result);
				mAdapterChallengeResult.setShowHeader(true);
				mAdapterChallengeResult.setHasNextPage(currentPage < pageCount);
				mAdapterChallengeResult.notifyDataSetChanged();
			}
		});
	}

	public void refresh() {
		fetchData();
	}

	/**
	 * Reloads the shown tab from page 1 unless its request is in flight, in which case the list is
	 * left unchanged. The header is hidden and the list cleared first, and the success callback
	 * shows the header again. The arena tab also reloads the user record.
	 */
	public void fetchData() {
		if (mTabIndex == 0) {
			if (!mIsFetchingChallengeDynamic) {
				mChallengesDynamic.clear();
				mAdapterChallengeDynamic.setShowHeader(false);
				mAdapterChallengeDynamic.notifyDataSetChanged();
				getChallengeDynamicList(1);
			}
		} else if (mTabIndex == 1) {
			getUserChallenge();
			if (!mIsFetchingChallengeArena) {
				mChallengesArena.clear();
				mAdapterChallengeArena.setShowHeader(false);
				mAdapterChallengeArena.notifyDataSetChanged();
				getChallengeArenaList(1);
			}
		} else if (mTabIndex == 2) {
			if (!mIsFetchingChallengeResult) {
				mChallengesResult.clear();
				mAdapterChallengeResult.setShowHeader(false);
				mAdapterChallengeResult.notifyDataSetChanged();
				getChallengeResultList(1);
			}
		}
	}

	/**
	 * Empties all three lists and releases the adapters. The adapters exist only after initView
	 * has run.
	 */
	public void release() {
		mChallengesArena.clear();
		mChallengesDynamic.clear();
		mChallengesResult.clear();
		mAdapterChallengeArena.release();
		mAdapterChallengeDynamic.release();
		mAdapterChallengeResult.release();
	}
}
