/*
 * Shows two message tabs, personal sessions and system messages, in one shared ListView, with a
 * separate list and adapter for each tab. Clicking a tab sets mTabIndex, attaches that tab's
 * adapter, releases the other one and calls refresh, which reloads page 1. Scroll callbacks record
 * the last visible row and call getNextPage. It asks for the next page of the active tab, but only
 * when the last row is showing and no request for that tab is in flight. Fetch callbacks append
 * their results and clear the per-tab fetching flag. Long-pressing a personal session asks for
 * confirmation and then deletes it on the server.
 */
package cn.telvebex.gamecommunity.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.telvebex.gamecommunity.activity.MessageSendActivity;
import cn.telvebex.gamecommunity.activity.MessageSessionListActivity;
import cn.telvebex.gamecommunity.adapter.MessageListAdapter;
import cn.telvebex.gamecommunity.resource.Message;
import cn.telvebex.gamecommunity.utility.Const;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息view
 * 
 */
public class MessageView extends BaseView implements OnScrollListener {

	/**
	 * Number of messages requested per page, for both tabs.
	 */
	private static final int PAGE_SIZE = 8;
	/**
	 * 0 is the personal tab and 1 is the system tab, matching the TabView listener indexes.
	 */
	int mTabIndex = 0;
	/**
	 * Raw lists of Message objects, one per tab; each adapter is given its own list when its tab
	 * is selected.
	 */
	List mMessagesMy = new ArrayList();
	List mMessagesSystem = new ArrayList();
	ListView mLvMessages;
	MessageListAdapter mAdapterMy;
	MessageListAdapter mAdapterSystem;

	// 分别标识是否正在获取我的消息和系统消息
	boolean mIsFetchingMy = false;
	/**
	 * Set before a request starts and cleared in both callbacks, so overlapping page loads for the
	 * same tab are skipped.
	 */
	boolean mIsFetchingSystem = false;

	// 创建消息按钮所在的布局
	private LinearLayout mLnlCreateMessage;

	public MessageView(Context context) {
		super(context);
	}

	public MessageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 删除指定消息会话
	 * 
	 * @param position
	 */
	final void deleteMessageSession(final int position) {
		// Position comes from the long-click on tab 0 and is used as an index into mMessagesMy
		// here; on success the message itself is removed, as the list may have been reloaded.
		final Message message = (Message) mMessagesMy.get(position);
		// A null entry is ignored before any dialog is shown.
		if (message == null) {
			return;
		}
		mActivity
				.showProgressDialog(ResourcesUtil.getString("gc_processing"));
		// The session is identified by the sender id, so the whole conversation with that sender
		// is deleted, not one message.
		Message.deleteMessageSession(message.getMessageFromId(),
				new Message.DeleteCallback() {
					@Override
					public void onSuccess(String successMessage) {
						mActivity.closeProgressDialog();
						mMessagesMy.remove(message);
						mAdapterMy.notifyDataSetChanged();
						Util.showMessage(mActivity, successMessage);
					}

					@Override
					public void onFailure(String errorMessage) {
						Util.showMessage(mActivity, errorMessage);
						mActivity.closeProgressDialog();
					}
				});
	}

	/**
	 * 获取我的消息
	 * 
	 * @param page
	 */
	private void getMyMessages(int page) {
		// Set before the request so that fetchData and getNextPage see the tab as busy until a
		// callback runs.
		mIsFetchingMy = true;
		Message.receiveMessages(page, PAGE_SIZE,
				new Message.ReceiveCallback() {

					@Override
					public void onSuccess(List result, int pageCount,
							int currentPage) {
						// Only the active tab writes the shared inherited page counters, which
						// getNextPage compares against.
						if (mTabIndex == 0) {
							mPageCount = pageCount;
							mCurrentPage = currentPage;
						}
						mIsFetchingMy = false;
						// Results are appended, so paging works by accumulation; fetchData clears
						// the list before it requests page 1.
						mMessagesMy.addAll(result);
						mAdapterMy.setShowHeader(true);
						// For example, currentPage 2 of pageCount 3 gives true, while 3 of 3 gives
						// false.
						mAdapterMy.setHasNextPage(currentPage < pageCount);
						mAdapterMy.notifyDataSetChanged();
					}

					@Override
					public void onFailure(String errorMessage) {
						// The list keeps what it already had on failure, and the flag is cleared
						// so a later scroll can retry.
						mAdapterMy.setShowHeader(true);
						mAdapterMy.notifyDataChanged(true);
						Util.showMessage(mActivity, errorMessage);
						mIsFetchingMy = false;
					}

				});
	}

	/**
	 * 获取系统消息
	 * 
	 * @param page
	 */
	private void getSystemMessage(int page) {
		mIsFetchingSystem = true;
		Message.getSystemMessages(page, PAGE_SIZE,
				new Message.ReceiveCallback() {

					@Override
					public void onSuccess(List result, int pageCount,
							int currentPage) {

						// As with the personal tab, a response that comes back after a tab switch
						// does not overwrite the other tab's counters.
						if (mTabIndex == 1) {
							mPageCount = pageCount;
							mCurrentPage = currentPage;
						}
						mIsFetchingSystem = false;
						mMessagesSystem.addAll(result);
						mAdapterSystem.setShowHeader(true);
						mAdapterSystem.setHasNextPage(currentPage < pageCount);
						mAdapterSystem.notifyDataSetChanged();
					}

					@Override
					public void onFailure(String errorMessage) {

						mAdapterSystem.setShowHeader(true);
						mAdapterSystem.notifyDataChanged(true);
						Util.showMessage(mActivity, errorMessage);
						mIsFetchingSystem = false;
					}

				});
	}

	@Override
	public void fetchData() {
		if (mTabIndex == 0) {
			if (!mIsFetchingMy) {
				// The header is hidden while page 1 loads, and each callback shows it again. If a
				// fetch is already running, the call does nothing, so the list is neither cleared
				// nor fetched twice.
				mMessagesMy.clear();
				mAdapterMy.setShowHeader(false);
				mAdapterMy.notifyDataSetChanged();
				getMyMessages(1);
			}
		} else if (mTabIndex == 1) {
			if (!mIsFetchingSystem) {
				mMessagesSystem.clear();
				mAdapterSystem.setShowHeader(false);
				mAdapterSystem.notifyDataSetChanged();
				getSystemMessage(1);
			}
		} else if (mTabIndex == 2) {
			mLnlCreateMessage.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void refresh() {
		// A refresh is a full reload from page 1.
		fetchData();
	}

	/**
	 * 加载下一页
	 */
	@Override
	public void getNextPage() {
		// The inherited counters belong to whichever tab was last loaded. For example,
		// mCurrentPage 2 and mPageCount 3 request page 3.
		if (mCurrentPage < mPageCount) {
			if (mTabIndex == 0) {
				// Loads only when the last visible row is the adapter's last row and the list is
				// not empty, so an empty first load cannot chain into page 2. A position of -1 is
				// skipped.
				if (!mIsFetchingMy && mAdapterMy != null && mPosition != -1
						&& mPosition == mAdapterMy.getCount() - 1
						&& mMessagesMy.size() > 0) {
					getMyMessages(mCurrentPage + 1);
				}
			} else if (mTabIndex == 1) {
				if (!mIsFetchingSystem && mAdapterSystem != null
						&& mPosition != -1
						&& mPosition == mAdapterSystem.getCount() - 1
						&& mMessagesSystem.size() > 0) {
					getSystemMessage(mCurrentPage + 1);
				}
			}
		}
	}

	public void initView() {

		// Both adapters are created once and then swapped on the single ListView on each tab
		// change.
		mAdapterMy = new MessageListAdapter(mActivity);
		mAdapterSystem = new MessageListAdapter(mActivity);

		mLvMessages = (ListView) findViewById(ResourcesUtil
				.getId("gcLvMessages"));
		mLvMessages.setOnScrollListener(this);
		mLvMessages.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View view,
					int position, long id) {
				// Only the personal tab opens anything, starting the session list for that sender;
				// taps on system messages do nothing.
				Message message = (Message) parent.getItemAtPosition(position);
				if (message != null) {
					if (mTabIndex == 0) {
						Intent intent = new Intent(mActivity,
								MessageSessionListActivity.class);
						intent.putExtra("messagefromId",
								message.getMessageFromId());
						intent.putExtra("messageFrom",
								message.getMessageFrom());
						mActivity.startActivityForResult(intent, Const.RESULT_CODE_MESSAGE_SESSION_LIST);
					}
				}
			}
		});
		mLvMessages.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView parent, View view,
					final int position, long id) {
				// Deletion is offered only on the personal tab. The position is captured now and
				// used later if the user confirms.
				Message message = (Message) parent.getItemAtPosition(position);
				if (message == null) {
					return true;
				} else {
					if (mTabIndex == 0) {
						Util.showConfirmDialog(mContext, mContext
								.getString(ResourcesUtil
										.getString("gc_message_confirm_delete")),
								new OnClickListener() {
									@Override
									public void onClick(View v) {
										deleteMessageSession(position);
									}
								}, null);
					}
					// Returning true consumes the long click.
					return true;
				}
			}
		});
		((Button) findViewById(ResourcesUtil.getId("gcBtnCreateMessage")))
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mActivity,
								MessageSendActivity.class);
						mActivity.startActivity(intent);
					}
				});

		TabView tabView = (TabView) findViewById(ResourcesUtil
				.getId("gcTabView"));
		// The labels are string resource ids; their order gives tab indexes 0 and 1 used by the
		// listeners below.
		tabView.initView(new int[] {
				ResourcesUtil.getString("gc_message_my"),
				ResourcesUtil.getString("gc_message_system"), });
		tabView.setListener(0, new OnClickListener() {
			@Override
			public void onClick(View v) {
				mTabIndex = 0;
				// The adapter is handed this tab's list before it is attached. Releasing the other
				// adapter and calling refresh then reloads this tab from page 1.
				mAdapterMy.setItems(mMessagesMy);
				mAdapterMy.setShowCount(true);
				mLvMessages.setAdapter(mAdapterMy);
				mAdapterSystem.release();
				refresh();
			}
		});
		tabView.setListener(1, new OnClickListener() {
			@Override
			public void onClick(View v) {
				mTabIndex = 1;
				mAdapterSystem.setItems(mMessagesSystem);
				mAdapterSystem.setShowCount(false);
				mLvMessages.setAdapter(mAdapterSystem);
				mAdapterMy.release();
				refresh();
			}
		});
		// Selects the personal tab first.
		tabView.click(0);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Runs only when every item fits on screen, for example 4 visible out of 4 total. In that
		// case no scroll can reach the idle state, so this call still starts paging. A total of 0
		// or 1 is skipped.
		if (visibleItemCount == totalItemCount && totalItemCount > 1) {
			mPosition = view.getLastVisiblePosition();
			getNextPage();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		// Only the personal adapter is marked busy during touch scrolls and flings. Returning to
		// idle clears it and redraws the rows.
		switch (scrollState) {
		case OnScrollListener.SCROLL_STATE_FLING: // 中速滚屏,中途离开屏幕触摸View
		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL: // 手指在Screen上拖动
			if (mTabIndex == 0) {
				mAdapterMy.setBusy(true);
			}
			break;
		case OnScrollListener.SCROLL_STATE_IDLE: // 用户不在刷的时候才让线程开始
			if (mTabIndex == 0) {
				mAdapterMy.setBusy(false);
				mAdapterMy.notifyDataSetChanged();
			}
			// The usual paging path: when scrolling stops, the last visible row is checked against
			// the end of the list.
			mPosition = view.getLastVisiblePosition();
			getNextPage();
			break;
		}
	}

	@Override
	public void release() {
		// Clears both tabs' data and releases both adapters, whichever tab is active.
		mMessagesMy.clear();
		mMessagesSystem.clear();
		mAdapterMy.release();
		mAdapterSystem.release();
	}
}
