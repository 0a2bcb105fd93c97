/*
 * Shows a two-tab list of the user's friends and of friend applies, with both tabs sharing one
 * ListView and swapping between two adapters. A tab click sets mUserType and calls initListView,
 * which binds that tab's adapter and calls refresh. Refresh serves friends from the local database
 * when any are stored; otherwise it calls fetchData, which clears the list and requests page 1.
 * Friend pages are written to the database together with their page status, while applies are kept
 * only in memory. Scrolling to the last row calls getNextPage, which asks for the following page
 * of the shown tab.
 */
package cn.telvebex.gamecommunity.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;

import cn.telvebex.gamecommunity.activity.MessageSendActivity;
import cn.telvebex.gamecommunity.activity.SearchUserConditionActivity;
import cn.telvebex.gamecommunity.activity.UserHomeActivity;
import cn.telvebex.gamecommunity.adapter.ApplyListAdapter;
import cn.telvebex.gamecommunity.adapter.UserListAdapter;
import cn.telvebex.gamecommunity.db.DBHelper;
import cn.telvebex.gamecommunity.resource.User;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.UserType;
import cn.telvebex.gamecommunity.utility.Util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UserFriendView extends BaseView implements OnScrollListener {
	private static final int PAGE_SIZE = 10;
	private ListView mLvFriends;
	UserListAdapter mUserListAdapter;
	ApplyListAdapter mApplyListAdapter;
	// 1: my friends, 2: friend applies
	int mUserType = 0;
	/**
	 * Passed to mUserListAdapter.setItems in initListView; the server callbacks add to it or
	 * remove from it and then notify the adapter.
	 */
	List mFriends = new ArrayList();
	List mApplies = new ArrayList();
	/**
	 * Each flag is set before a request and cleared in both callbacks; fetchData and getNextPage
	 * start no request for a tab whose flag is still set.
	 */
	boolean mIsFetchingFriends = false;
	boolean mIsFetchingApplies = false;

	public UserFriendView(Context context) {
		super(context);
	}

	public UserFriendView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Looks the user up by list position, shows a progress dialog and asks the server to delete
	 * the friendship; the dialog is closed in both the success and the failure callback.
	 */
	final void deleteFriend(final int position) {
		final User user = (User) mFriends.get(position);
		if (user != null) {
			mActivity.showProgressDialog(ResourcesUtil
					.getString("gc_deleting"));
			User.deleteFriend(user.getUserId(),
					new User.DeleteFriendCallback() {

						@Override
						public void onFailure(String msg) {
							Util.showMessage(mActivity, msg);
							mActivity.closeProgressDialog();
						}

						@Override
						public void onSuccess() {
							// Removes the user object, so a list reloaded meanwhile loses no
							// other friend.
							mFriends.remove(user);
							// Also drops the cached row, so a later refresh from the database does
							// not bring the deleted friend back.
							DBHelper.getHelper(mActivity).deleteUsers(
									user.getUserId());
							mUserListAdapter.notifyDataSetChanged();
							mActivity.closeProgressDialog();
						}

					});
		}
	}

	/**
	 * mPageCount and mCurrentPage are shared with the friends tab, so only a response for the tab
	 * shown sets them.
	 */
	private void getFriendApplies(final int page) {
		// Cleared again in both callbacks, so a failed request does not block later fetches.
		mIsFetchingApplies = true;
		User.getFriendApplyList(page, PAGE_SIZE, new User.UserListCallback() {
			@Override
			public void onSuccess(List data, int pageCount, int currentPage) {
				if (mUserType == 2) {
					mPageCount = pageCount;
					mCurrentPage = currentPage;
				}
				mIsFetchingApplies = false;

				// Appends rather than replaces: fetchData clears the list before page 1, and later
				// pages extend it.
				mApplies.addAll(data);
				mApplyListAdapter.setShowHeader(true);
				// For example, currentPage 1 of pageCount 3 gives true, and 3 of 3 gives false.
				mApplyListAdapter.setHasNextPage(currentPage < pageCount);
				mApplyListAdapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(String msg) {
				Util.showMessage(mActivity, msg);
				// The header is hidden by fetchData while page 1 loads, so it is shown again even
				// when the request fails.
				mApplyListAdapter.setShowHeader(true);
				mApplyListAdapter.notifyDataChanged(true);
				mIsFetchingApplies = false;
			}
		});
	}

	private void getFriends(final int page) {
		mIsFetchingFriends = true;
		User.getFriends(null, page, PAGE_SIZE, new User.UserListCallback() {
			@Override
			public void onSuccess(List data, int pageCount, int currentPage) {
				// Only the friends tab writes the shared page fields, so a late friends response
				// cannot overwrite the applies tab's paging.
				if (mUserType == 1) {
					mPageCount = pageCount;
					mCurrentPage = currentPage;
				}
				mIsFetchingFriends = false;

				// saveUsers stores the response's page values as the list status. It also gives
				// each user its row id before the users are shown.
				saveUsers(data, currentPage, pageCount);
				mFriends.addAll(data);
				mUserListAdapter.setShowHeader(true);
				mUserListAdapter.setHasNextPage(currentPage < pageCount);
				mUserListAdapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(String msg) {
				Util.showMessage(mActivity, msg);
				mUserListAdapter.setShowHeader(true);
				mUserListAdapter.notifyDataChanged(true);
				mIsFetchingFriends = false;
			}
		});
	}

	/**
	 * Binds the adapter and click behaviour for the current tab, then reloads its data through
	 * refresh.
	 */
	final void initListView() {
		if (mUserType == 1) {
			mUserListAdapter.setItems(this.mFriends);
			mLvFriends.setAdapter(mUserListAdapter);
            mLvFriends.setOnItemClickListener(new OnItemClickListener() {
               public void onItemClick(final AdapterView parent, View convertView, final int position, long id) {
                   final User itemAtPosition = (User) parent.getItemAtPosition(position);
                   if (itemAtPosition != null) {
                       new AlertDialog.Builder(mContext)
                               .setTitle(ResourcesUtil.getString("gc_friend_dialog_title"))
                               .setItems(ResourcesUtil.getArray("gc_array_friend_dialog"), new DialogInterface.OnClickListener() {
                                   @Override
                                   public void onClick(DialogInterface dialog, int which) {
                                       // The value of which indexes the gc_array_friend_dialog
                                       // items: 0 opens the friend's home screen, 1 opens the
                                       // message screen, and 2 asks for confirmation before
                                       // deleting.
                                       switch (which) {
                                           case 0:
                                               // Whether the friend has joined the open game is
                                               // derived from a non-empty level, so a friend with
                                               // no level gets the not-joined message instead of
                                               // the home screen.
                                               itemAtPosition.setIsJoinOpenGame(!TextUtils.isEmpty(itemAtPosition.getLevel()));
                                               if (!itemAtPosition.isJoinOpenGame()) {
                                                   Util.showMessage(mContext, ResourcesUtil.getString("gc_friend_not_join"));
                                               } else {
                                                   Intent intent = new Intent(mActivity, UserHomeActivity.class);
                                                   intent.putExtra("userId", itemAtPosition.getUserId());
                                                   intent.putExtra("userName", itemAtPosition.getName());
                                                   mActivity.startActivity(intent);
                                               }
                                               break;
                                           case 1:
                                               Intent intent = new Intent(mContext, MessageSendActivity.class);
                                               intent.putExtra("userId", itemAtPosition.getUserId());
                                               intent.putExtra("userName", itemAtPosition.getName());
                                               mContext.startActivity(intent);
                                               break;
                                           case 2:
                                               Util.showConfirmDialog(mActivity, String.format(mActivity.getString(ResourcesUtil.getString("gc_friend_confirm_delete")), itemAtPosition.getName()), new View.OnClickListener() {
                                                   public void onClick(View v) {
                                                       deleteFriend(position);
                                                   }
                                               }, null);
                                               break;
                                       }
                                   }
                               })
                               .create()
                               .show();
                   }
                }
            });
		} else if (mUserType == 2) {
			// The applies tab removes the friend click listener and the context menu registration,
			// and releases the friend adapter it no longer shows.
			mLvFriends.setOnItemClickListener(null);
			mActivity.unregisterForContextMenu(mLvFriends);
			mApplyListAdapter.setItems(this.mApplies);
			mLvFriends.setAdapter(mApplyListAdapter);
			mUserListAdapter.release();
		}
		this.refresh();
	}

	/**
	 * Saves the page values under the friends filter key, which refresh later reads back through
	 * getStatus. Each user is marked as a friend and stored, and the returned row id is kept on
	 * the object.
	 */
	final void saveUsers(List users, int currentPage, int pageCount) {
		DBHelper.getHelper(mActivity).saveListStatus(
				UserType.getFilterKey(1), currentPage,
				pageCount);
		Iterator it = users.iterator();
		while (it.hasNext()) {
			User user = (User) it.next();
			user.setIsMyFriend(true);
			long rowId = DBHelper.getHelper(mActivity).saveUser(user);
			user.setId(rowId);
		}
	}

	@Override
	public void fetchData() {
		if (mUserType == 1) {
			if (!mIsFetchingFriends) {
				DBHelper.getHelper(mActivity).deleteUsers(1);
				DBHelper.getHelper(mActivity).deleteListStatus(
						UserType.getFilterKey(1));
				mFriends.clear();
				mUserListAdapter.setShowHeader(false);
				mUserListAdapter.notifyDataSetChanged();
				this.getFriends(1);
			}
		} else if (mUserType == 2) {
			if (!mIsFetchingApplies) {
				mApplies.clear();
				mApplyListAdapter.setShowHeader(false);
				mApplyListAdapter.notifyDataSetChanged();
				this.getFriendApplies(1);
			}
		}
	}

	@Override
	public void getNextPage() {
		// A next page is requested only when the last visible position is the adapter's last row
		// and the list is non-empty. For example, with mCurrentPage 2 and mPageCount 3, this
		// requests page 3.
		if (mCurrentPage < mPageCount) {
			if (mUserType == 1) {
				if (!mIsFetchingFriends && mUserListAdapter != null
						&& mPosition != -1
						&& mPosition == mUserListAdapter.getCount() - 1
						&& mFriends.size() > 0)
					this.getFriends(mCurrentPage + 1);
			} else if (mUserType == 2) {
				if (!mIsFetchingApplies && mApplyListAdapter != null
						&& mPosition != -1
						&& mPosition == mApplyListAdapter.getCount() - 1
						&& mApplies.size() > 0)
					this.getFriendApplies(mCurrentPage + 1);
			}
		}
	}

	public void initView() {
		((Button) this.findViewById(ResourcesUtil.getId("gcBtnFindFriend")))
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						mContext.startActivity(new Intent(mContext,
								SearchUserConditionActivity.class));
					}
				});
		mLvFriends = (ListView) this
				.findViewById(ResourcesUtil.getId("gcLvFriends"));
		// This view receives the scroll events. Item listeners start cleared, and the friends tab
		// sets its own listener in initListView.
		mLvFriends.setOnScrollListener(this);
		mLvFriends.setOnItemClickListener(null);
		mLvFriends.setOnItemLongClickListener(null);
		this.mUserListAdapter = new UserListAdapter(mActivity);
		this.mApplyListAdapter = new ApplyListAdapter(mActivity);
		TabView tabView = (TabView) this.findViewById(ResourcesUtil
				.getId("gcTabView"));
		// The array holds resource ids from ResourcesUtil.getString. Tab 0 is the friends tab
		// (type 1) and tab 1 is the applies tab (type 2).
		tabView.initView(new int[] {
				ResourcesUtil.getString("gc_friend_my"),
				ResourcesUtil.getString("gc_friend_applies") });
		tabView.setListener(0, new OnClickListener() {
			public void onClick(View v) {
				mUserType = 1;
				initListView();
			}
		});
		tabView.setListener(1, new OnClickListener() {
			public void onClick(View v) {
				mUserType = 2;
				initListView();
			}
		});
		tabView.click(0);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// When every row already fits on screen, no scroll happens that could reach the idle
		// state, so the next page is checked here; this applies only to the friends tab.
		if ((visibleItemCount == totalItemCount) && (totalItemCount > 1)
				&& mUserType == 1) {
			this.mPosition = view.getLastVisiblePosition();
			getNextPage();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// While the user is touching or flinging, the friends adapter is marked busy. At idle it
		// is un-marked and redrawn, and the last visible row is checked for paging.
		switch (scrollState) {
		case OnScrollListener.SCROLL_STATE_IDLE:
			if (mUserType == 1) {
				mUserListAdapter.setBusy(false);
				mUserListAdapter.notifyDataSetChanged();
			}
			this.mPosition = view.getLastVisiblePosition();
			getNextPage();
			break;
		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
		case OnScrollListener.SCROLL_STATE_FLING:
			if (mUserType == 1)
				mUserListAdapter.setBusy(true);
			break;
		}
	}

	@Override
	public void refresh() {
		// The cached page values must be restored by getStatus before hasNextPage is computed from
		// mCurrentPage and mPageCount. An empty cache, or the applies tab, falls back to
		// fetchData.
		if (mUserType == 1) {
			mFriends.clear();
			List db_friends = DBHelper.getHelper(mActivity).getUsers(1);
			if (db_friends != null && !db_friends.isEmpty()) {
				this.getStatus(mActivity, UserType.getFilterKey(1));
				mFriends.addAll(db_friends);
				mUserListAdapter.setShowHeader(true);
				mUserListAdapter.setHasNextPage(mCurrentPage < mPageCount);
				mUserListAdapter.notifyDataSetChanged();
			} else {
				this.fetchData();
			}
		} else if (mUserType == 2) {
			this.fetchData();
		}
	}

	@Override
	public void release() {
		// Empties both backing lists and releases both adapters, whichever tab is shown.
		mFriends.clear();
		mApplies.clear();
		mApplyListAdapter.release();
		mUserListAdapter.release();
	}

}
