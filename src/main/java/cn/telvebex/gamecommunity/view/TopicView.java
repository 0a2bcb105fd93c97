/*
 * Shows the current game's topics in three tabs (all, friends, mine), each with its own list and
 * adapter, all sharing one ListView and the inherited paging fields. A tab click sets mTopicType,
 * binds that tab's adapter, releases the other two and reloads page 1 through refresh and
 * fetchData. Scroll callbacks record the last visible row and call getNextPage, which asks for the
 * next page once that row is the adapter's last. Fetch callbacks append rows, update paging only
 * if their tab is still the visible one, and refresh the count label. initView creates the views
 * and adapters, so it must run before any other method.
 */
package cn.telvebex.gamecommunity.view;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.telvebex.gamecommunity.activity.TopicalReleaseActivity;
import cn.telvebex.gamecommunity.activity.TopicalReplyListActivity;
import cn.telvebex.gamecommunity.adapter.TopicalListAdapter;
import cn.telvebex.gamecommunity.api.GameCommunityMain;
import cn.telvebex.gamecommunity.resource.Topical;
import cn.telvebex.gamecommunity.utility.Const;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.Util;

import java.util.ArrayList;
import java.util.List;

public class TopicView extends BaseView implements AbsListView.OnScrollListener {

	/**
	 * Number of topics asked for in every page request.
	 */
	private static final int PAGE_SIZE = 8;

	ListView mLvTopic;
	TextView mTvTotalCount;
	/**
	 * Selected tab: 0 is all, 1 is friends, 2 is mine, as set by the three tab listeners.
	 */
	int mTopicType = 0;
	TopicalListAdapter mAdapterAll;
	TopicalListAdapter mAdapterMy;
	TopicalListAdapter mAdapterFriend;
	/**
	 * Each list is handed to its adapter through setItems, so appending or clearing it changes
	 * what that adapter shows.
	 */
	List mAllTopics = new ArrayList();
	List mMyTopics = new ArrayList();
	List mFriendTopics = new ArrayList();
	/**
	 * Set when a tab's request starts and cleared in both of its callbacks; fetchData and
	 * getNextPage skip a tab whose flag is set, so one tab never has two requests in flight.
	 */
	boolean mIsFetchingAll = false;
	boolean mIsFetchingMy = false;
	boolean mIsFetchingFriend = false;
	private Button mBtNewTopic;

	public TopicView(Context context) {
		super(context);
	}

	public TopicView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Deletes the topic at index on the server, then removes it from the list by object, not by
	 * index, and lowers the shown total by one.
	 */
	final void deleteTopical(final int index, final List topicals,
			final TopicalListAdapter adapter) {
		final Topical tm = (Topical) topicals.get(index);
		// A null entry skips the request, so no progress dialog is left open.
		if (tm != null) {
			mActivity.showProgressDialog(ResourcesUtil.getString("gc_deleting"));
			Topical.DeleteTopicals(tm.getTopicalId(), new Topical.DeleteCallback() {
				public void onFailure(String message) {
					Util.showMessage(
							mActivity,
							mActivity
									.getString(ResourcesUtil.getString("gc_topical_delete_failed"))
									+ message);
					mActivity.closeProgressDialog();
				}

				public void onSuccess(String msgOK) {
					mActivity.closeProgressDialog();
					topicals.remove(tm);
					adapter.notifyDataSetChanged();
					Util.showMessage(mActivity, msgOK);
					// The guard stops the total from going below zero.
					if (mTotalRows > 0) {
						mTotalRows -= 1;
					}
					mTvTotalCount.setText(String.format(mActivity.getString(ResourcesUtil.getString("gc_topic_count")),
							mTotalRows));
				}
			});
		}
	}

	private void getAllTopicals(final int startPage) {
		mIsFetchingAll = true;
		// Requests page startPage of the current game's topics, PAGE_SIZE rows at a time.
		Topical.getAllTopicals(mCurrentGameId, startPage, PAGE_SIZE, new Topical.GetTopicalCallback() {

			public void onFailure(String message) {
				mIsFetchingAll = false;
				Util.showMessage(mActivity, message);
				mAdapterAll.setShowHeader(true);
				mAdapterAll.notifyDataChanged(true);
			}

			public void onSuccess(List list, int pageCount, int currentPage,
					long totalRows) {
				// The paging fields are shared by all three tabs, so only the visible tab's
				// fetch sets them.
				if (mTopicType == 0) {
					mPageCount = pageCount;
					mCurrentPage = currentPage;
					mTotalRows = totalRows;
				}
				mIsFetchingAll = false;
				mAllTopics.addAll(list);
				mAdapterAll.setShowHeader(true);
				// For example, page 2 of 3 leaves a next page, while page 3 of 3 does not.
				mAdapterAll.setHasNextPage(currentPage < pageCount);
				mAdapterAll.notifyDataSetChanged();
				mTvTotalCount.setText(String.format(mActivity.getString(ResourcesUtil.getString("gc_topic_count")),
						mTotalRows));
			}

		});
	}

	private void getFriendTopicals(final int startPage) {
		mIsFetchingFriend = true;
		// Friends' topics use true as the first argument, and getMyTopicals uses false.
		Topical.getUserTopicals(true, startPage, PAGE_SIZE,
				new Topical.GetTopicalCallback() {

					public void onFailure(String message) {
						mIsFetchingFriend = false;
						Util.showMessage(mActivity, message);
						mAdapterFriend.setShowHeader(true);
						mAdapterFriend.notifyDataChanged(true);
					}

					public void onSuccess(List list, int pageCount,
							int currentPage, long totalRows) {
						if (mTopicType == 1) {
							mPageCount = pageCount;
							mCurrentPage = currentPage;
							mTotalRows = totalRows;
						}
						mIsFetchingFriend = false;
						mFriendTopics.addAll(list);
						mAdapterFriend.setShowHeader(true);
						mAdapterFriend.setHasNextPage(currentPage < pageCount);
						mAdapterFriend.notifyDataSetChanged();
						mTvTotalCount.setText(String.format(
								mActivity.getString(ResourcesUtil.getString("gc_topic_count")),
								mTotalRows));
					}

				});
	}

	private void getMyTopicals(final int startPage) {
		mIsFetchingMy = true;
		Topical.getUserTopicals(false, startPage, PAGE_SIZE,
				new Topical.GetTopicalCallback() {

					public void onFailure(String message) {
						mIsFetchingMy = false;
						Util.showMessage(mActivity, message);
						mAdapterMy.setShowHeader(true);
						mAdapterMy.notifyDataChanged(true);
					}

					public void onSuccess(List list, int pageCount,
							int currentPage, long totalRows) {
						if (mTopicType == 2) {
							mPageCount = pageCount;
							mCurrentPage = currentPage;
							mTotalRows = totalRows;
						}
						mIsFetchingMy = false;
						mMyTopics.addAll(list);
						mAdapterMy.setShowHeader(true);
						mAdapterMy.setHasNextPage(currentPage < pageCount);
						mAdapterMy.notifyDataSetChanged();
						mTvTotalCount.setText(String.format(mActivity.getString(ResourcesUtil.getString("gc_topic_count")),
								mTotalRows));
					}

				});
	}

	/**
	 * While a fling or touch scroll is running, the visible tab's adapter is marked busy; going
	 * idle clears the mark and notifies the adapter so its rows are drawn again.
	 */
	private void updateAdapterState(boolean scrolling) {
		switch (mTopicType) {
		case 0:
			mAdapterAll.setBusy(scrolling);
			if (!scrolling)
				mAdapterAll.notifyDataSetChanged();
			break;
		case 1:
			mAdapterFriend.setBusy(scrolling);
			if (!scrolling)
				mAdapterFriend.notifyDataSetChanged();
			break;
		case 2:
			mAdapterMy.setBusy(scrolling);
			if (!scrolling)
				mAdapterMy.notifyDataSetChanged();
			break;
		}
	}

	/**
	 * Opens the reply list for one topic, passing its fields as extras under these keys.
	 */
	final void viewDetailTopical(final Topical tm) {
		Intent intent = new Intent(mActivity, TopicalReplyListActivity.class);
		intent.putExtra("topicalId", tm.getTopicalId());
		intent.putExtra("content", tm.getContent());
		intent.putExtra("name", tm.getName());
		intent.putExtra("userId", tm.getUserId());
		intent.putExtra("responseNum", tm.getResponseNum());
		intent.putExtra("createDate", tm.getCreateDate());
		mActivity.startActivity(intent);
	}

	/**
	 * Restarts the visible tab from page 1: the list is cleared and the header hidden first, so
	 * old rows vanish at once; if that tab is already fetching, nothing happens.
	 */
	public void fetchData() {
		if (mTopicType == 0) {
			if (!mIsFetchingAll) {
				mAllTopics.clear();
				mAdapterAll.setShowHeader(false);
				mAdapterAll.notifyDataSetChanged();
				getAllTopicals(1);
			}
		} else if (mTopicType == 1) {
			if (!mIsFetchingFriend) {
				mFriendTopics.clear();
				mAdapterFriend.setShowHeader(false);
				mAdapterFriend.notifyDataSetChanged();
				getFriendTopicals(1);
			}
		} else {
			if (!mIsFetchingMy) {
				mMyTopics.clear();
				mAdapterMy.setShowHeader(false);
				mAdapterMy.notifyDataSetChanged();
				getMyTopicals(1);
			}
		}
	}

	/**
	 * Loads the next page for the visible tab only when the last visible row is the adapter's last
	 * row; e.g. with mCurrentPage 1, mPageCount 3, getCount() 9 and mPosition 8, page 2 is
	 * requested.
	 */
	public void getNextPage() {
		if (mCurrentPage < mPageCount) {
			if (mTopicType == 0) {
				if (!mIsFetchingAll && mAdapterAll != null
						&& mPosition != -1
						&& mPosition == (mAdapterAll.getCount() - 1)) {
					// An empty list never pages, so paging only follows a first page that returned
					// rows.
					if (mAllTopics.size() > 0) {
						getAllTopicals((mCurrentPage + 1));
					}
				}
			} else if (mTopicType == 2) {
				if (!mIsFetchingMy && mAdapterMy != null
						&& mPosition != -1
						&& mPosition == (mAdapterMy.getCount() - 1)) {
					if (mMyTopics.size() > 0) {
						getMyTopicals((mCurrentPage + 1));
					}
				}
			} else if (mTopicType == 1) {
				if (!mIsFetchingFriend && mAdapterFriend != null
						&& mPosition != -1
						&& mPosition == (mAdapterFriend.getCount() - 1)) {
					if (mFriendTopics.size() > 0) {
						getFriendTopicals((mCurrentPage + 1));
					}
				}
			}
		}
	}

	/**
	 * Sets the game name and icon, wires the list and tab listeners, creates the three adapters
	 * and opens on tab 0.
	 */
	public void initView() {
		((TextView) findViewById(ResourcesUtil.getId("gcTvGameName")))
				.setText(GameCommunityMain.getInstance().getAppName());
		List localApps = Util.getLocalApps(mActivity);
		ResolveInfo info = Util.findApp(GameCommunityMain.getInstance()
				.getPackageName(), localApps);
		ImageView imgIcon = (ImageView) findViewById(ResourcesUtil.getId("gcIvGameIcon"));
		// If the host package is not among the installed apps, the bundled image is used as the
		// background.
		if (info != null) {
			Drawable bd = info.activityInfo
					.loadIcon(mActivity.getPackageManager());
			imgIcon.setImageDrawable(bd);
		} else {
			imgIcon.setBackgroundResource(Const.IMG_GAME);
		}

		mTvTotalCount = (TextView) findViewById(ResourcesUtil.getId("gcTvTotalCount"));
		mTvTotalCount.setText(String.format(mActivity.getString(ResourcesUtil.getString("gc_topic_count")),
				0));
		mLvTopic = (ListView) findViewById(ResourcesUtil.getId("gcLvTopics"));
		mLvTopic.setOnScrollListener(this);
		mLvTopic.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView parent, View view,
					int position, long id) {
				final Topical tm = (Topical) parent.getItemAtPosition(position);
				if (tm != null) {
					viewDetailTopical(tm);
				}
			}

		});
		mLvTopic.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			public boolean onItemLongClick(AdapterView parent, View view,
					final int position, long id) {
				Topical tm = (Topical) parent.getItemAtPosition(position);
				// Returning true consumes the long press even when the row holds no topic.
				if (tm == null) {
					return true;
				}
				// Only the user's own topics can be deleted, and never from the friends tab; any
				// other long press returns false.
				if (mTopicType != 1
						&& tm.getUserId().equals(mCurrentUserId)) {
					Util.showConfirmDialog(
							mActivity,
							mActivity
									.getString(ResourcesUtil.getString("gc_topical_confirm_delete")),
							new View.OnClickListener() {
								public void onClick(View v) {
									if (mTopicType == 0) {
										deleteTopical(position, mAllTopics,
												mAdapterAll);
									} else if (mTopicType == 1) {
										deleteTopical(position, mFriendTopics,
												mAdapterFriend);
									} else {
										deleteTopical(position, mMyTopics,
												mAdapterMy);
									}
								}
							}, null);
					return true;
				}
				return false;
			}

		});

		// The tab listeners below use these adapters, so they must exist before view.click(0)
		// runs.
		mAdapterAll = new TopicalListAdapter(mActivity);
		mAdapterAll.setActivity(mActivity);
		mAdapterMy = new TopicalListAdapter(mActivity);
		mAdapterMy.setActivity(mActivity);
		mAdapterFriend = new TopicalListAdapter(mActivity);
		mAdapterFriend.setActivity(mActivity);
		// tabs: all, friends, mine
		TabView view = (TabView) findViewById(ResourcesUtil
				.getId("gcTabView"));
		view.initView(new int[] {
				ResourcesUtil.getString("gc_topical_all"),
				ResourcesUtil.getString("gc_topical_friends"),
				ResourcesUtil.getString("gc_topical_myself") });
		view.setListener(0, new View.OnClickListener() {

			public void onClick(View v) {
				mTopicType = 0;
				mAdapterAll.setItems(mAllTopics);
				mLvTopic.setAdapter(mAdapterAll);
				// Releasing the adapters that are not shown is repeated in each tab listener for
				// the two tabs it hides.
				mAdapterFriend.release();
				mAdapterMy.release();
				refresh();
			}

		});
		view.setListener(1, new View.OnClickListener() {

			public void onClick(View v) {
				mTopicType = 1;
				mAdapterFriend.setItems(mFriendTopics);
				mLvTopic.setAdapter(mAdapterFriend);
				mAdapterAll.release();
				mAdapterMy.release();
				refresh();
			}

		});
		view.setListener(2, new View.OnClickListener() {

			public void onClick(View v) {
				mTopicType = 2;
				mAdapterMy.setItems(mMyTopics);
				mLvTopic.setAdapter(mAdapterMy);
				mAdapterAll.release();
				mAdapterFriend.release();
				refresh();
			}

		});
		// Opens on the all-topics tab.
		view.click(0);

		mBtNewTopic = (Button) findViewById(ResourcesUtil.getId("btnCreateTopic"));
		mBtNewTopic.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(mActivity, TopicalReleaseActivity.class);
				// The request code tells the activity that a result came back from creating a
				// topic.
				mActivity.startActivityForResult(intent, Const.RESULT_CODE_TOPICAL_RELEASE);
			}
		});
	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Fires only when every item fits on screen and there is more than one, since such a list
		// cannot scroll and so never reaches the idle branch below.
		if (visibleItemCount == totalItemCount && totalItemCount > 1) {
			mPosition = view.getLastVisiblePosition();
			getNextPage();
		}
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			updateAdapterState(true);
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			updateAdapterState(false);
			// On idle, the last visible position is saved before getNextPage compares it with the
			// adapter's last row.
			mPosition = view.getLastVisiblePosition();
			getNextPage();
			break;
		}
	}

	/**
	 * Reloads only the visible tab, from page 1.
	 */
	public void refresh() {
		fetchData();
	}

	/**
	 * Clears all three lists and releases every adapter, so initView must have run first.
	 */
	public void release() {
		mAllTopics.clear();
		mMyTopics.clear();
		mFriendTopics.clear();
		mAdapterMy.release();
		mAdapterFriend.release();
		mAdapterAll.release();
	}

}
