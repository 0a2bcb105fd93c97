/*
 * Shows three lists in one ListView, chosen by a tab bar: the current user's achievements (tab 0),
 * a friends' leaderboard (tab 1) and a players' leaderboard (tab 2). A tab click sets mTabIndex
 * and calls initListView. That method swaps in the tab's adapter and click handler, releases the
 * other two adapters, and fetches page 1 through refresh and fetchData. The two leaderboard tabs
 * load more pages of PAGE_SIZE users when the last row is reached, driven by the scroll callbacks
 * through getNextPage. Each tab keeps its own item list and fetching flag, while mPageCount,
 * mCurrentPage and mPosition are shared.
 */
package cn.telvebex.gamecommunity.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.telvebex.gamecommunity.activity.AchievementOfUserActivity;
import cn.telvebex.gamecommunity.activity.AchievementPlayerActivity;
import cn.telvebex.gamecommunity.adapter.AchievementListAdapter;
import cn.telvebex.gamecommunity.adapter.AchievementPlayerAdapter;
import cn.telvebex.gamecommunity.db.DBHelper;
import cn.telvebex.gamecommunity.resource.Achievement;
import cn.telvebex.gamecommunity.resource.User;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * 对应成就成员
 */
public class AchievementView extends BaseView implements AbsListView.OnScrollListener {

	/**
	 * Selected tab: 0 for my achievements, 1 for friends, 2 for players. The tab-dependent methods
	 * below branch on this value.
	 */
	int mTabIndex = 0;
	// Start ========số lượng hiển thị trên mỗi trang=========//
	private static final int PAGE_SIZE = 8;

	// cài đặt dữ liệu
	List mAchievementsMy = new ArrayList();
	/**
	 * Each tab has its own list. fetchData clears it before requesting page 1, and the fetch
	 * callbacks append to it before notifying the adapter.
	 */
	private List mAchievementsFriend = new ArrayList();
	private List mAchievementsPlayer = new ArrayList();

	// All=============================================================//
	boolean mIsFetchingMy = false;
	AchievementListAdapter mAdapterMy;// cài đặt bộ chuyển đổi
	private ListView mLvAchievements;

	// Friend=========================================================//
	boolean mIsFetchingFriend = false;
	private AchievementPlayerAdapter mAdapterFriend;

	// Player=========================================================//
	boolean mIsFetchingPlayer = false;
	private AchievementPlayerAdapter mAdapterPlayer;

	// End============================================================//

	public AchievementView(Context context) {
		super(context);
	}

	public AchievementView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** * lấy dữ liệu */
	private void getMyAchievements() {
		// The flag is set before the request so that fetchData ignores repeat calls until one of
		// the callbacks clears it.
		mIsFetchingMy = true;
		Achievement.getUserAchievements(null, new Achievement.ListCallback() {

			@Override
			public void onSuccess(final List response) {
				mIsFetchingMy = false;
				// Each received achievement is stored through DBHelper with type 0 before it is
				// shown.
				saveAchievements(response);
				mAchievementsMy.addAll(response);
				// fetchData hides the header while loading; it comes back on success and on
				// failure alike.
				mAdapterMy.setShowHeader(true);
				mAdapterMy.notifyDataSetChanged();
			}

			@Override
			public void onFailure(final String message) {
				Util.showMessage(mActivity, message);// dấu nhác nhở
				mAdapterMy.setShowHeader(true);
				mAdapterMy.notifyDataChanged(true);
				mIsFetchingMy = false;
			}

		});
	}

	/**
	 * Loads one leaderboard page for tab 1 (isMyFriend true) or tab 2 into the given list and
	 * adapter. Only the flag matching isMyFriend is set, so both leaderboards can be loading at
	 * once.
	 */
	private void getPlayerAchivements(int pageNumber,
			final boolean isMyFriend, final AchievementPlayerAdapter adapter,
			final List items) {
		if (isMyFriend) {
			mIsFetchingFriend = true;
		} else {
			mIsFetchingPlayer = true;
		}
		Achievement.getPlayersLeaderboard(null, isMyFriend, pageNumber,
				PAGE_SIZE, new Achievement.GetPlayersCallback() {

					@Override
					public void onSuccess(final List response, final int pageCount,
							final int curPage) {
						if (isMyFriend) {
							mIsFetchingFriend = false;
						} else {
							mIsFetchingPlayer = false;
						}
						// These page counters are shared by both leaderboard tabs. Only a
						// response for the visible tab sets them.
						if (isMyFriend ? mTabIndex == 1 : mTabIndex == 2) {
							mPageCount = pageCount;
							mCurrentPage = curPage;
						}
						// Rows are appended, not replaced; page 1 starts from an empty list
						// because fetchData clears it first.
						items.addAll(response);
						adapter.setShowHeader(true);
						// For example, with pageCount 3 the adapter is told another page exists
						// after pages 1 and 2, but not after page 3.
						adapter.setHasNextPage(curPage < pageCount);
						adapter.notifyDataSetChanged();
					}

					@Override
					public void onFailure(final String message) {
						if (isMyFriend) {
							mIsFetchingFriend = false;
						} else {
							mIsFetchingPlayer = false;
						}
						Util.showMessage(mActivity, message);
						adapter.setShowHeader(true);
						adapter.notifyDataChanged(true);
					}

				});
	}

	/**
	 * Thiết lập adapter và số danh sách
	 */
	final void initListView() {
		// Each branch installs a click handler matching its adapter's row type: an Achievement row
		// opens that achievement's players, and a User row opens that user's achievements.
		if (mTabIndex == 0) {
			mAdapterMy.setItems(mAchievementsMy);
			mLvAchievements.setAdapter(mAdapterMy);
			mLvAchievements.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(final AdapterView a, final View v,
						final int position, final long id) {
					Achievement achieve = (Achievement) a
							.getItemAtPosition(position);
					viewAchievementPlayers(achieve);
				}

			});
			// The two adapters not on screen are released here; release at the end of the class
			// does this for all three.
			mAdapterFriend.release();
			mAdapterPlayer.release();
		} else if (mTabIndex == 1) {
			mAdapterFriend.setItems(mAchievementsFriend);
			mLvAchievements.setAdapter(mAdapterFriend);
			mLvAchievements.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(final AdapterView a, final View v,
						final int position, final long id) {
					User user = (User) a.getItemAtPosition(position);
					viewPlayersAchievements(user);
				}

			});
			mAdapterMy.release();
			mAdapterPlayer.release();
		} else if (mTabIndex == 2) {
			mAdapterPlayer.setItems(mAchievementsPlayer);
			mLvAchievements.setAdapter(mAdapterPlayer);
			mLvAchievements.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(final AdapterView a, final View v,
						final int position, final long id) {
					User user = (User) a.getItemAtPosition(position);
					viewPlayersAchievements(user);
				}

			});
			mAdapterFriend.release();
			mAdapterMy.release();
		}
		// Each tab switch asks for page 1 again through refresh, but if that tab's request is
		// still running, fetchData leaves it alone.
		refresh();
	}

	final void saveAchievements(final List achievements) {
		for (int i = 0; i < achievements.size(); i++) {
			Achievement a = (Achievement) achievements.get(i);
			a.setType(0);
			DBHelper.getHelper(mActivity).saveAchievement(a);
		}
	}

	/**
	 * Marks the visible leaderboard adapter busy while the list is dragged or flung, and redraws
	 * it once scrolling stops. Tab 0's adapter is never touched here.
	 */
	private void updateAdapterState(final boolean isBusy) {
		if (mTabIndex == 1) {
			mAdapterFriend.setBusy(isBusy);
			if (!isBusy) {
				mAdapterFriend.notifyDataSetChanged();
			}
		} else if (mTabIndex == 2) {
			mAdapterPlayer.setBusy(isBusy);
			if (!isBusy) {
				mAdapterPlayer.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Hiển thi tất cả người chơi của thành tích
	 * @param achievement
	 */
	final void viewAchievementPlayers(final Achievement achievement) {
		// A null row does nothing; the target screen receives only the achievement's id.
		if (achievement != null) {
			Intent intent = new Intent(mActivity,
					AchievementPlayerActivity.class);
			intent.putExtra("achievementId", achievement.getAchievementId());
			mActivity.startActivity(intent);
		}
	}

	/**
	 * thành tựu xem người chơi
	 * @param user
	 */
	final void viewPlayersAchievements(final User user) {
		// A null row does nothing; the target screen receives the user's id and name.
		if (user != null) {
			Intent intent = new Intent(mActivity,
					AchievementOfUserActivity.class);
			intent.putExtra("userId", user.getUserId());
			intent.putExtra("userName", user.getName());
			mActivity.startActivity(intent);
		}
	}

	@Override
	public void fetchData() {
		// Only the visible tab loads. A tab that is already loading is left alone, so repeated
		// calls neither stack requests nor clear rows mid-load.
		if (mTabIndex == 0) {
			if (!mIsFetchingMy) {
				mAchievementsMy.clear();
				mAdapterMy.setShowHeader(false);
				mAdapterMy.notifyDataSetChanged();
				getMyAchievements();
			}
		} else if (mTabIndex == 1) {
			if (!mIsFetchingFriend) {
				mAchievementsFriend.clear();
				mAdapterFriend.setShowHeader(false);
				mAdapterFriend.notifyDataSetChanged();
				getPlayerAchivements(1, true, mAdapterFriend,
						mAchievementsFriend);
			}
		} else {
			// Any index other than 0 and 1 is handled as the players tab.
			if (!mIsFetchingPlayer) {
				mAchievementsPlayer.clear();
				mAdapterPlayer.setShowHeader(false);
				mAdapterPlayer.notifyDataSetChanged();
				getPlayerAchivements(1, false, mAdapterPlayer,
						mAchievementsPlayer);
			}
		}
	}

	@Override
	public void getNextPage() {
		// A page is requested only if the shared counters show more pages, the tab is not already
		// loading, rows exist, and mPosition is the adapter's last position. Example: at page 2 of
		// 3, with getCount() returning 16, mPosition 15 requests page 3.
		if (mCurrentPage < mPageCount) {
			if (mTabIndex == 1) {
				if (!mIsFetchingFriend && null != mAdapterFriend) {
					if (mPosition != -1
							&& mPosition == mAdapterFriend.getCount() - 1
							&& mAchievementsFriend.size() > 0) {
						getPlayerAchivements(mCurrentPage + 1, true,
								mAdapterFriend, mAchievementsFriend);
					}
				}
			} else if (mTabIndex == 2) {
				if (!mIsFetchingPlayer && null != mAdapterPlayer) {
					if (mPosition != -1
							&& mPosition == mAdapterPlayer.getCount() - 1
							&& mAchievementsPlayer.size() > 0) {
						getPlayerAchivements(mCurrentPage + 1, false,
								mAdapterPlayer, mAchievementsPlayer);
					}
				}
			}
		}
	}

	public void initView() {
		// Must run before any fetch or release, because it creates the three adapters that
		// initListView, fetchData and release use.
		mLvAchievements = (ListView) findViewById(ResourcesUtil
				.getId("gcLvAchievements"));
		mLvAchievements.setOnScrollListener(this);
		mLvAchievements.setOnItemClickListener(null);

		mAdapterMy = new AchievementListAdapter(mActivity);
		mAdapterFriend = new AchievementPlayerAdapter(mActivity);
		mAdapterPlayer = new AchievementPlayerAdapter(mActivity);

		TabView tabView = (TabView) findViewById(ResourcesUtil
				.getId("gcTabView"));
		int[] text = new int[] {
				ResourcesUtil.getString("gc_achievement_mine"),
				ResourcesUtil.getString("gc_achievement_friend"),
				ResourcesUtil.getString("gc_achievement_player") };
		tabView.initView(text, true);
		// These listeners are the only callers of initListView here, so tab clicks are what load
		// each tab's data.
		tabView.setListener(0, new OnClickListener() {

			@Override
			public void onClick(final View v) {
				mTabIndex = 0;
				initListView();
			}
		});
		tabView.setListener(1, new OnClickListener() {

			@Override
			public void onClick(final View v) {
				mTabIndex = 1;
				initListView();
			}
		});
		tabView.setListener(2, new OnClickListener() {

			@Override
			public void onClick(final View v) {
				mTabIndex = 2;
				initListView();
			}
		});
		// Comes last: if this click reaches listener 0, initListView needs all three adapters to
		// exist already.
		tabView.click(0);
	}

	@Override
	public void onScroll(final AbsListView view, final int firstVisibleItem,
			final int visibleItemCount, final int totalItemCount) {
		// When every row fits on screen the list cannot scroll, so no idle state change arrives.
		// This check lets a short leaderboard of more than one row still request its next page;
		// tab 0 has no paging.
		if (visibleItemCount == totalItemCount && totalItemCount > 1
				&& mTabIndex != 0) {
			mPosition = view.getLastVisiblePosition();
			getNextPage();
		}
	}

	@Override
	public void onScrollStateChanged(final AbsListView view,
			final int scrollState) {
		switch (scrollState) {
		// When scrolling stops, the rows are redrawn as not busy, and the last visible position
		// decides whether to load the next page.
		case SCROLL_STATE_IDLE:
			updateAdapterState(false);
			mPosition = view.getLastVisiblePosition();
			getNextPage();
			break;
		// During a fling or a touch drag the adapter is only marked busy; no page is requested.
		case SCROLL_STATE_FLING:
			updateAdapterState(true);
			break;
		case SCROLL_STATE_TOUCH_SCROLL:
			updateAdapterState(true);
			break;
		default:
			break;
		}
	}

	@Override
	public void refresh() {
		// Same as fetchData: the current tab restarts at page 1 unless it is already loading.
		fetchData();
	}

	@Override
	public void release() {
		// Empties all three lists and releases all three adapters; the fetch flags and page
		// counters are left as they are.
		mAchievementsFriend.clear();
		mAchievementsMy.clear();
		mAchievementsPlayer.clear();
		mAdapterFriend.release();
		mAdapterMy.release();
		mAdapterPlayer.release();
	}

}
