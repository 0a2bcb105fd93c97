/*
 * Shows a profile header for the current user above a three-tab list of movements for players,
 * friends and the user's own, and each tab has its own adapter, in-memory list and fetching flag.
 * Selecting a tab goes through initListView, which binds that tab's adapter and calls refresh.
 * refresh serves rows cached through DBHelper and falls back to fetchData, which clears the tab's
 * cache and requests page 1. Each network callback appends the page to the tab's list, stores it
 * with saveMovements and updates the adapter. Scroll events record the last visible position and
 * call getNextPage, which requests the following page once the last row is on screen.
 */
package cn.telvebex.gamecommunity.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.telvebex.gamecommunity.adapter.MovementListAdapter;
import cn.telvebex.gamecommunity.api.GameCommunityMain;
import cn.telvebex.gamecommunity.db.DBHelper;
import cn.telvebex.gamecommunity.resource.CurrentUser;
import cn.telvebex.gamecommunity.resource.Movement;
import cn.telvebex.gamecommunity.resource.User;
import cn.telvebex.gamecommunity.utility.DynamicType;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.Util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DynamicView extends BaseView implements OnScrollListener
{

	/**
	 * Number of movements requested per page by each of the three fetch methods.
	 */
	private static final int PAGE_SIZE = 8;
	private CurrentUser mCurrentUser;
	private ImageView mIcon;
	private ListView mLvFriends;
	private CircularProgressBar mPbExperience;
	private TextView mTvExperience;
	/**
	 * Selected tab: 0 players, 1 friends, 2 own movements. These map to database types 1, 2 and 3
	 * in saveMovements, fetchData and refresh, so the type is the tab index plus one.
	 */
	int mTabIndex = 0;
	MovementListAdapter mAdapterMy;
	MovementListAdapter mAdapterFriend;
	MovementListAdapter mAdapterPlayer;
	/**
	 * Backing lists handed to the adapters by initListView. Fetch callbacks append to them and
	 * refresh replaces them with cached rows.
	 */
	List mMovementsMy = new ArrayList();
	List mMovementsFirend = new ArrayList();
	List mMovementsPlayer = new ArrayList();
	/**
	 * Set while a request for that tab is in flight and cleared in both callbacks. fetchData and
	 * getNextPage skip a tab whose flag is set, so one tab never has two requests running at once.
	 */
	boolean mIsFetchingMy = false;
	boolean mIsFetchingFriend = false;
	boolean mIsFetchingPlayer = false;

	public DynamicView(Context context)
	{
		super(context);
	}

	public DynamicView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 * Requests one page of friend movements (database type 2) and keeps the friend flag set until
	 * a callback arrives.
	 */
	private void getFriendMovements(int page)
	{
		mIsFetchingFriend = true;
		Movement.getFriendMovement(page, PAGE_SIZE, new Movement.MovementListCallback()
				{
		
					@Override
					public void onSuccess(List objectList, int pageCount, int currPage)
					{
						// The page fields are shared by all three tabs, so only a response for
						// the tab shown sets them.
						if (mTabIndex == 1)
						{
							mPageCount = pageCount;
							mCurrentPage = currPage;
						}
						
						mIsFetchingFriend = false;
						
						// Pages are appended, so page 1 relies on the clear in fetchData;
						// otherwise earlier rows would appear twice.
						mMovementsFirend.addAll(objectList);
						saveMovements(objectList, 2, currPage, pageCount);
						mAdapterFriend.setShowHeader(true);
						// The footer hint depends on this response alone: currPage 2 of pageCount
						// 3 gives true, and 3 of 3 gives false.
						mAdapterFriend.setHasNextPage(currPage < pageCount);
						mAdapterFriend.notifyDataSetChanged();
					}
		
					@Override
					public void onFailure(String error)
					{
						// Clearing the flag lets a later scroll or tab switch retry. The page
						// fields and the list keep their previous values.
						mIsFetchingFriend = false;
						
						Util.showMessage(mActivity, error);
						mAdapterFriend.setShowHeader(true);
						mAdapterFriend.notifyDataChanged(true);
					}
				});
	}

	private void getMyMovements(int page)
	{
		mIsFetchingMy = true;
		Movement.getUserMovement(null, page, PAGE_SIZE, new Movement.MovementListCallback()
				{

					@Override
					public void onSuccess(List objectList, int pageCount, int currPage)
					{
						// Own movements belong to tab 2, so only then do the shared page fields
						// follow this response.
						if (mTabIndex == 2)
						{
							mPageCount = pageCount;
							mCurrentPage = currPage;
						}
						
						mIsFetchingMy = false;
						
						mMovementsMy.addAll(objectList);
						saveMovements(objectList, 3, currPage, pageCount);
						mAdapterMy.setShowHeader(true);
						mAdapterMy.setHasNextPage(currPage < pageCount);
						mAdapterMy.notifyDataSetChanged();
					}

					@Override
					public void onFailure(String error)
					{
						mIsFetchingMy = false;
						
						Util.showMessage(mActivity, error);
						mAdapterMy.setShowHeader(true);
						mAdapterMy.notifyDataChanged(true);
					}
				});
	}

	private void getPlayerMovements(int page)
	{

		mIsFetchingPlayer = true;
		Movement.getGamerMovement(null, page, PAGE_SIZE, new Movement.MovementListCallback()
				{

					@Override
					public void onSuccess(List objectList, int pageCount, int currPage)
					{
						if (mTabIndex == 0)
						{
							mPageCount = pageCount;
							mCurrentPage = currPage;
						}
						
						mIsFetchingPlayer = false;
						
						mMovementsPlayer.addAll(objectList);
						// Type 1 is the players type, matching deleteMovements(1) and
						// getMovements(1) used for tab 0.
						saveMovements(objectList, 1, currPage, pageCount);
						mAdapterPlayer.setShowHeader(true);
						mAdapterPlayer.setHasNextPage(currPage < pageCount);
						mAdapterPlayer.notifyDataSetChanged();
					}

					@Override
					public void onFailure(String error)
					{
						mIsFetchingPlayer = false;
						
						Util.showMessage(mActivity, error);
						mAdapterPlayer.setShowHeader(true);
						mAdapterPlayer.notifyDataChanged(true);
					}
				});
	}

	/**
	 * Switches the list to the selected tab's adapter and releases the other two adapters, then
	 * lets refresh fill the shown one from cache or network.
	 */
	final void initListView()
	{
		if (mTabIndex == 0)
		{
			mAdapterPlayer.setItems(mMovementsPlayer);
			mLvFriends.setAdapter(mAdapterPlayer);
			mAdapterMy.release();
			mAdapterFriend.release();
		} else if (mTabIndex == 1)
		{
			mAdapterFriend.setItems(mMovementsFirend);
			mLvFriends.setAdapter(mAdapterFriend);
			mAdapterMy.release();
			mAdapterPlayer.release();
		} else if (mTabIndex == 2)
		{
			mAdapterMy.setItems(mMovementsMy);
			mLvFriends.setAdapter(mAdapterMy);
			mAdapterFriend.release();
			mAdapterPlayer.release();
		}

		// Runs after setAdapter, so data loaded by refresh lands in the adapter the list now
		// shows.
		refresh();
	}

	private void initUserInfo()
	{
		mPbExperience = (CircularProgressBar) findViewById(ResourcesUtil.getId("gcPbExperience"));
		// Sizes the circular bar from its layout parameters before any progress is set on it.
		mPbExperience.init(mPbExperience.getLayoutParams().width, mPbExperience.getLayoutParams().height);

		mTvExperience = (TextView) findViewById(ResourcesUtil.getId("gcTvExperience"));
		mIcon = (ImageView) findViewById(ResourcesUtil.getId("gcIvUserIcon"));

		User.getUserIcon(mContext, mCurrentUser, mIcon);
		((TextView) findViewById(ResourcesUtil.getId("gcTvUserName"))).setText(mCurrentUser.getName());
		((TextView) findViewById(ResourcesUtil.getId("gcTvUserInfo"))).setText(mCurrentUser.getRegion());
		((TextView) findViewById(ResourcesUtil.getId("gcTvUserTitle"))).setText(TextUtils.isEmpty(mCurrentUser.getUserTitle()) ? mContext.getString(ResourcesUtil
				.getString("gc_profile_no_title")) : mCurrentUser.getUserTitle());
		TextView mTvLevel = (TextView) findViewById(ResourcesUtil.getId("gcTvLevel"));

		// The level text is replaced only when non-empty; otherwise the layout's own text stays.
		if (!TextUtils.isEmpty(mCurrentUser.getLevel()))
			mTvLevel.setText(mCurrentUser.getLevel());

		mPbExperience.setProgress(mCurrentUser.getCurrentExp());
		mPbExperience.setMax(mCurrentUser.getLevelExp());

		// The check avoids dividing by zero. For example, progress 45 with max 200 gives
		// 45*100/200 = 22 by integer division, shown as 22%.
		if (mPbExperience.getMax() > 0)
		{
			int percent = mPbExperience.getProgress() * 100 / mPbExperience.getMax();
			mTvExperience.setText(percent + "%");
		}
	}

	/**
	 * Stores the list's page status first, using the response's page values, then inserts each
	 * movement under that page and type. Each movement's id is replaced with the id returned for
	 * its inserted row.
	 */
	final void saveMovements(List movements, int type, int currentPage, int pageCount)
	{
		DBHelper.getHelper(mActivity).saveListStatus(DynamicType.getFilterType(type), currentPage, pageCount);

		for (Iterator iterator = movements.iterator(); iterator.hasNext();)
		{
			Movement movement = (Movement) iterator.next();
			// Rows are stored under currentPage and the database type 1–3 (not the tab index), so
			// getMovements(type) in refresh can rebuild the list later.
			long id = DBHelper.getHelper(mActivity).insertMovement(movement, currentPage, type);
			movement.setId(id);
		}
	}

	@Override
	public void fetchData()
	{
		User.getUserIcon(mActivity, mCurrentUser, mIcon);

		if (mTabIndex == 0)
		{
			// Skipping while a request runs keeps the clear below from wiping rows that the
			// pending callback is about to append.
			if (!mIsFetchingPlayer)
			{
				// Cached rows and list status are both deleted, so a later refresh finds nothing
				// and fetches again instead of showing old pages.
				DBHelper.getHelper(mActivity).deleteMovements(1);
				DBHelper.getHelper(mActivity).deleteListStatus(DynamicType.getFilterType(1));
				mMovementsPlayer.clear();
				// The header stays hidden while the list is empty, and either callback shows it
				// again.
				mAdapterPlayer.setShowHeader(false);
				mAdapterPlayer.notifyDataSetChanged();
				getPlayerMovements(1);
			}
		} else if (mTabIndex == 1)
		{
			if (!mIsFetchingFriend)
			{
				DBHelper.getHelper(mActivity).deleteMovements(2);
				DBHelper.getHelper(mActivity).deleteListStatus(DynamicType.getFilterType(2));
				mMovementsFirend.clear();
				mAdapterFriend.setShowHeader(false);
				mAdapterFriend.notifyDataSetChanged();
				getFriendMovements(1);
			}
		} else if (mTabIndex == 2)
		{
			if (!mIsFetchingMy)
			{
				DBHelper.getHelper(mActivity).deleteMovements(3);
				DBHelper.getHelper(mActivity).deleteListStatus(DynamicType.getFilterType(3));
				mMovementsMy.clear();
				mAdapterMy.setShowHeader(false);
				mAdapterMy.notifyDataSetChanged();
				getMyMovements(1);
			}
		}
	}

	@Override
	public void getNextPage()
	{
		// mCurrentPage and mPageCount hold the shown tab's values, set by its fetch callback or by
		// getStatus in refresh.
		if (mCurrentPage < mPageCount)
		{
			if (mTabIndex == 0)
			{
				// A page is requested only when no request is running, the list has rows and
				// mPosition is the adapter's last row. With getCount() of 8, a last visible
				// position of 7 requests page mCurrentPage + 1.
				if (!mIsFetchingPlayer && this.mAdapterPlayer != null && mPosition != -1 && mPosition == this.mAdapterPlayer.getCount() - 1 && this.mMovementsPlayer.size() > 0)
					getPlayerMovements(mCurrentPage + 1);
			} else if (mTabIndex == 1)
			{
				if (!mIsFetchingFriend && this.mAdapterFriend != null && mPosition != -1 && mPosition == this.mAdapterFriend.getCount() - 1 && this.mMovementsFirend.size() > 0)
					getFriendMovements(mCurrentPage + 1);
			} else if (mTabIndex == 2)
			{
				if (!mIsFetchingMy && this.mAdapterMy != null && mPosition != -1 && mPosition == this.mAdapterMy.getCount() - 1 && this.mMovementsMy.size() > 0)
					getMyMovements(mCurrentPage + 1);
			}
		}
	}

	public void initView()
	{
		mCurrentUser = GameCommunityMain.getInstance().getCurrentUser();
		initUserInfo();

		mLvFriends = (ListView) findViewById(ResourcesUtil.getId("gcLvDynamics"));
		mLvFriends.setOnScrollListener(this);
		mLvFriends.setOnItemClickListener(null);
		mLvFriends.setOnItemLongClickListener(null);

		mAdapterMy = new MovementListAdapter(mActivity);
		mAdapterMy.setActivity(mActivity);
		mAdapterMy.setShowIcon(true);
		mAdapterMy.setContentClickable(true);

		mAdapterFriend = new MovementListAdapter(mActivity);
		mAdapterFriend.setActivity(mActivity);
		mAdapterFriend.setShowIcon(true);
		mAdapterFriend.setContentClickable(true);

		mAdapterPlayer = new MovementListAdapter(mActivity);
		mAdapterPlayer.setActivity(mActivity);
		mAdapterPlayer.setShowIcon(true);
		mAdapterPlayer.setContentClickable(true);

		TabView tabView = (TabView) findViewById(ResourcesUtil.getId("gcTabView"));
		// Titles are given in tab order, so labels 0, 1 and 2 match the mTabIndex values set by
		// the listeners below.
		tabView.initView(new int[] { ResourcesUtil.getString("gc_dynamic_players"), ResourcesUtil.getString("gc_dynamic_friends"),
				ResourcesUtil.getString("gc_dynamic_myself") });

		tabView.setListener(0, new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				mTabIndex = 0;
				initListView();
			}
		});

		tabView.setListener(1, new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				mTabIndex = 1;
				initListView();
			}
		});

		tabView.setListener(2, new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				mTabIndex = 2;
				initListView();
			}
		});

		// Comes last because the listeners call initListView, which needs mLvFriends and all three
		// adapters created above.
		tabView.click(0);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		// When every row fits on screen, the list cannot scroll into the idle state, so this path
		// loads the next page. For example, 5 of 5 rows visible triggers it, while a single row is
		// ignored.
		if ((visibleItemCount == totalItemCount) && (totalItemCount > 1))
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
		// While the list moves, the shown adapter is marked busy. On idle, busy is cleared and the
		// last visible position is checked for paging.
		case OnScrollListener.SCROLL_STATE_FLING:
			updateAdapterState(true);
			break;
		case OnScrollListener.SCROLL_STATE_IDLE:
			updateAdapterState(false);
			mPosition = view.getLastVisiblePosition();
			getNextPage();
			break;
		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			updateAdapterState(true);
			break;
		}
	}

	private void updateAdapterState(boolean state)
	{
		switch (mTabIndex)
		{
		case 0:
			mAdapterPlayer.setBusy(state);
			// Notifying on idle rebinds the visible rows now that busy is off.
			if (!state)
			{
				mAdapterPlayer.notifyDataSetChanged();
			}
			break;

		case 1:
			mAdapterFriend.setBusy(state);
			if (!state)
			{
				mAdapterFriend.notifyDataSetChanged();
			}
			break;

		case 2:
			mAdapterMy.setBusy(state);
			if (!state)
			{
				mAdapterMy.notifyDataSetChanged();
			}
			break;

		}
	}

	@Override
	public void refresh()
	{
		if (mTabIndex == 0)
		{
			// Reads the rows cached by saveMovements for type 1. A null or empty result falls back
			// to a network fetch of page 1.
			List movements = DBHelper.getHelper(mActivity).getMovements(1);

			if (movements == null || movements.isEmpty())
			{
				fetchData();
			} else
			{
				// getStatus runs first, with the filter type that saveMovements stored status
				// under, because setHasNextPage below reads mCurrentPage and mPageCount.
				getStatus(mActivity, DynamicType.getFilterType(1));
				mMovementsPlayer.clear();
				mMovementsPlayer.addAll(movements);
				mAdapterPlayer.setShowHeader(true);
				mAdapterPlayer.setHasNextPage(mCurrentPage < mPageCount);
				mAdapterPlayer.notifyDataSetChanged();
			}
		} else if (mTabIndex == 1)
		{
			List movements = DBHelper.getHelper(mActivity).getMovements(2);

			if (movements == null || movements.isEmpty())
			{
				fetchData();
			} else
			{
				getStatus(mActivity, DynamicType.getFilterType(2));
				mMovementsFirend.clear();
				mMovementsFirend.addAll(movements);
				mAdapterFriend.setShowHeader(true);
				mAdapterFriend.setHasNextPage(mCurrentPage < mPageCount);
				mAdapterFriend.notifyDataSetChanged();
			}
		} else if (mTabIndex == 2)
		{
			List movements = DBHelper.getHelper(mActivity).getMovements(3);

			if (movements == null || movements.isEmpty())
			{
				fetchData();
			} else
			{
				getStatus(mActivity, DynamicType.getFilterType(3));
				mMovementsMy.clear();
				mMovementsMy.addAll(movements);
				mAdapterMy.setShowHeader(true);
				mAdapterMy.setHasNextPage(mCurrentPage < mPageCount);
				mAdapterMy.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Unlike initListView, which releases only the hidden adapters, this releases all three and
	 * also empties every backing list.
	 */
	public void release()
	{
		mMovementsFirend.clear();
		mMovementsMy.clear();
		mMovementsPlayer.clear();

		mAdapterMy.release();
		mAdapterFriend.release();
		mAdapterPlayer.release();
	}
}
