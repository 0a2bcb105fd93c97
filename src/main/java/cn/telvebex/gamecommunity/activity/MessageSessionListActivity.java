/*
 * Loads the paged message history with one user, lets the user reply to them, and deletes single
 * messages on long press. fetchData clears the shared list and loads page 1, and it runs on every
 * onResume and after each successful reply. Later pages are appended through getNextPage when the
 * list comes to rest with its last row visible. mIsFetchingData is set when a page request starts
 * and cleared in either callback, so page loads never overlap. The page fields mCurrentPage and
 * mPageCount come from the callback and drive both the adapter's next-page flag and the paging
 * check.
 */
package cn.telvebex.gamecommunity.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import cn.telvebex.gamecommunity.adapter.MessageListAdapter;
import cn.telvebex.gamecommunity.resource.Message;
import cn.telvebex.gamecommunity.utility.Const;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the message history with one user and lets the user reply.
 * 
 */
public class MessageSessionListActivity extends BaseActivity implements
		AbsListView.OnScrollListener {

	private static final int PAGE_SIZE = 10; // records requested per page
	/**
	 * Id of the other user; replies, history pages and the title all use it.
	 */
	private String mMsgFromId;
	private String mMsgFrom;
	EditText mEdtReply;
	Button mBtnReply;
	MessageListAdapter mAdapterMessage;
	List mMessages = new ArrayList();
	private ListView mLvMessages;
	/**
	 * Set while a page request is pending; fetchData and getNextPage both do nothing while it is
	 * true.
	 */
	boolean mIsFetchingData = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourcesUtil.getLayout("gc_activity_message_session_list"));
		Intent intent = getIntent();
		if (intent != null) {
			mMsgFromId = intent.getStringExtra("messagefromId");
			mMsgFrom = intent.getStringExtra("messageFrom");
			// The views are bound only when an intent exists.
			initControl();
		}
		initTitle(String.format(getString(ResourcesUtil.getString("gc_message_session")), mMsgFrom));
	}


	private void initControl() {
		mEdtReply = (EditText) findViewById(ResourcesUtil.getId("gcEdtReply"));
		mBtnReply = (Button) findViewById(ResourcesUtil.getId("gcBtnReply"));
		mBtnReply.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				replyMessage();
			}
		});
		mAdapterMessage = new MessageListAdapter(this);
		mAdapterMessage.setItems(mMessages);
		// Passing false to setShowCount turns off the adapter's count display for this
		// conversation view.
		mAdapterMessage.setShowCount(false);		
		mLvMessages = (ListView) findViewById(ResourcesUtil.getId("gcLvMessages"));
		mLvMessages.setAdapter(mAdapterMessage);
		mLvMessages.setOnScrollListener(this);
		mLvMessages.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			
			@Override
			public boolean onItemLongClick(
					AdapterView<?> parent,
					View view, 
					final int position, 
					long id) {
				Message message = (Message) parent.getItemAtPosition(position);
				// A null row consumes the long press and opens no dialog.
				if (message == null) return true;
				Util.showConfirmDialog(
						MessageSessionListActivity.this,
						getString(ResourcesUtil.getString("gc_message_confirm_delete")),
						new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								deleteMessage(position);
							}
						}, 
						null);
				// Returning false leaves the long press unconsumed once the confirm dialog has
				// been shown.
				return false;
			}
		});
	}

	final void replyMessage() {
		final String sendContent = mEdtReply.getText().toString();
		// Empty or whitespace-only text is rejected before any request is made.
		if (TextUtils.isEmpty(sendContent) || TextUtils.isEmpty(sendContent.trim())) {
			Util.showMessage(this,
					ResourcesUtil.getString("gc_message_alert_need_content"));
			return;
		}
		mBtnReply.setEnabled(false);
		showProgressDialog(ResourcesUtil.getString("gc_processing"));
		// Replies go to mMsgFromId, the user this conversation is with.
		Message.sendMessage(mMsgFromId, sendContent, new Message.SendCallback() {

			@Override
			public void onSuccess(String message) {
				closeProgressDialog();
				mBtnReply.setEnabled(true);
				mEdtReply.setText("");
				// After a successful send the whole history reloads from page 1, so the new reply
				// appears in server order.
				fetchData();
				Util.showMessage(MessageSessionListActivity.this, message);
			}

			@Override
			public void onFailure(String message) {
				Util.showMessage(MessageSessionListActivity.this, message);
				closeProgressDialog();
				mBtnReply.setEnabled(true);
			}
		});
	}

	final void deleteMessage(final int position) {
		// Position is the long-pressed row's index and is used directly as an index into
		// mMessages.
		final Message message = (Message) mMessages.get(position);
		if (message == null) return;
		final Message deletedMessage = message;
		showProgressDialog(ResourcesUtil.getString("gc_processing"));
		Message.deleteMessage(message.getMessageId(), new Message.DeleteCallback() {

			@Override
			public void onSuccess(String message) {
				closeProgressDialog();
				// The same row object is removed only after the server confirms the delete.
				mMessages.remove(deletedMessage);
				mAdapterMessage.notifyDataSetChanged();
				Util.showMessage(MessageSessionListActivity.this, message);
				// This result code tells the calling screen that a message was removed, so it can
				// refresh its own list.
				setResult(Const.RESULT_CODE_MESSAGE_DETAIL_DELETE);
			}

			@Override
			public void onFailure(String message) {
				Util.showMessage(MessageSessionListActivity.this, message);
				closeProgressDialog();
			}
		});
	}
	
	@Override
	protected void onUIResetedWhenLandscape() {
		super.onUIResetedWhenLandscape();
		String contentText = mEdtReply.getText().toString();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
		imm.hideSoftInputFromWindow(mEdtReply.getWindowToken(), 0); 
		initControl();
		mEdtReply.setText(contentText);
		// The header is shown again because initControl built a new adapter over the same
		// mMessages list.
		mAdapterMessage.setShowHeader(true);
		mAdapterMessage.notifyDataSetChanged();
	}

	@Override
	protected void onUIResetedWhenPortrait() {
		super.onUIResetedWhenPortrait();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Returning to this screen always reloads from the first page.
		fetchData();
	}
	
	@Override
	public void release() {
		mMessages.clear();
		mAdapterMessage.release();
	}
	
	final void fetchData(){
		// While a load is pending the call is skipped entirely, so the list is not cleared under a
		// request that will still append.
		if (!mIsFetchingData) {
			mMessages.clear();
			mAdapterMessage.setShowHeader(false);
			mAdapterMessage.notifyDataSetChanged();
			// Paging restarts at 1; later pages are requested only through getNextPage.
			getMessageSession(1);
		}
	}
	private void refresh(){
		fetchData();
	}
	private void getMessageSession(int pageNum){
		mIsFetchingData = true;
		Message.getMessageSession(mMsgFromId, pageNum, PAGE_SIZE,
				new Message.ReceiveCallback() {
					
					@Override
					public void onSuccess(List items, int pageCount,int currentPage) {
						mPageCount = pageCount;
						// For example, currentPage 1 and pageCount 3 set hasNextPage to true, and
						// getNextPage may then ask for page 2.
						mCurrentPage = currentPage;
						mIsFetchingData = false;
						mMessages.addAll(items);
			    	mAdapterMessage.setShowHeader(true);
			    	mAdapterMessage.setHasNextPage(mCurrentPage < mPageCount);
            mAdapterMessage.notifyDataSetChanged();
					}
					
					@Override
					public void onFailure(String message) {
						Util.showMessage(
								MessageSessionListActivity.this,
								message);
						mAdapterMessage.setShowHeader(true);
						// On failure the page fields keep their old values, so the same next page
						// can be requested again on a later scroll.
						mAdapterMessage.notifyDataChanged(true);
						mIsFetchingData = false;
					}
				});
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			mAdapterMessage.setBusy(false);
			mAdapterMessage.notifyDataSetChanged();
			// When scrolling stops, the last visible row is recorded so getNextPage can check
			// whether the list bottom has been reached.
			mPosition = view.getLastVisiblePosition();
			getNextPage();
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			// The adapter is flagged busy during touch scroll and fling, and it is redrawn with
			// busy off once the list is idle.
			mAdapterMessage.setBusy(true);
			break;
		default:
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// the whole list fits on screen, so try loading the next page
		if (visibleItemCount == totalItemCount && totalItemCount > 1) {
			mPosition = view.getLastVisiblePosition();
			getNextPage();
		}
	}

	private void getNextPage() {
		// Every condition must hold: no pending load, pages remaining, and the last visible row
		// being the adapter's last one. For example, with 10 rows loaded, mPosition 9 and page 1
		// of 3, page 2 is requested.
		if (!mIsFetchingData
				&& mCurrentPage < mPageCount
				&& mAdapterMessage != null
				&& mPosition != -1
				&& mPosition == mAdapterMessage.getCount() - 1
				&& mMessages.size() > 0) {
			getMessageSession(mCurrentPage + 1);
		}
	}
}
