/*
 * Composes and sends one private message to a user picked through a search screen. The receiver's
 * id and name come either from the launching intent or from the picker's result, and touching the
 * name field opens that picker. Sending checks that the name field still matches the picked user
 * and that the content is not blank, then calls Message.sendMessage with the picked id. A
 * landscape UI reset re-runs initControl and carries the typed content over.
 */
package cn.telvebex.gamecommunity.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import cn.telvebex.gamecommunity.resource.Message;
import cn.telvebex.gamecommunity.utility.Const;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.Util;

/**
 * Lets the user write a private message to another user.
 * 
 */
public class MessageSendActivity extends BaseActivity{

	EditText mEdtContent;
	EditText mEdtUserName;
	/**
	 * Id the message is sent to; filled from the intent extra "userId" or from the picker result,
	 * and null until one of them supplies it.
	 */
	String mUserId;
	/**
	 * Name of the picked user; the send check compares the name field against it.
	 */
	String mReceiverName;
	String mContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourcesUtil.getLayout("gc_activity_message_send"));
		initTitle(getString(ResourcesUtil
				.getString("gc_message_title_create")));
		Intent intent = getIntent();
		if (intent != null) {
			mUserId = intent.getStringExtra("userId");
			mReceiverName = intent.getStringExtra("userName");
		}
		initControl();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the resultCode is ignored here: any returned data for this request code replaces
		// the receiver id and name, even if the name turns out empty.
		if (requestCode == Const.RESULT_CODE_MESSAGE_RECEIVER && data!=null) {
			mUserId = data.getStringExtra("userId");
			mReceiverName = data.getStringExtra("userName");
			if (!TextUtils.isEmpty(mReceiverName)){
				mEdtUserName.setText(mReceiverName);
				mEdtUserName.setSelection(mReceiverName.length());
			}
		}
	}
	
	private void initControl() {
		mEdtUserName = (EditText) findViewById(ResourcesUtil
				.getId("gcEdtSendTo"));
		mEdtUserName.requestFocus();
		// The field is prefilled only when both id and name arrived, so a name without an id is
		// never shown as a chosen receiver.
		if (!TextUtils.isEmpty(mUserId) && !TextUtils.isEmpty(mReceiverName)) {
			mEdtUserName.setText(mReceiverName);
			mEdtUserName.setSelection(mReceiverName.length());
		}
		mEdtUserName.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Each finger lift on the name field opens the user search, and its result comes
				// back through onActivityResult.
				if (event.getAction()==MotionEvent.ACTION_UP) {
					Intent intent = new Intent(MessageSendActivity.this, SearchUserForMessageActivity.class);
					startActivityForResult(intent, Const.RESULT_CODE_MESSAGE_RECEIVER);
				}
				// Returning false leaves the touch unconsumed, so the field still takes focus and
				// moves its cursor as usual.
				return false;
			}
		});
		mEdtContent = (EditText) findViewById(ResourcesUtil
				.getId("gcEdtMessageContent"));
		final Button button = (Button) findViewById(ResourcesUtil
				.getId("gcBtnSend"));
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String receiverName = mEdtUserName.getText().toString();
				// Blank or whitespace-only input, or a name that is not the picked user's, counts as
				// no receiver.
				if (TextUtils.isEmpty(receiverName)
						|| TextUtils.isEmpty(receiverName.trim())
						|| TextUtils.isEmpty(mUserId)
						|| !receiverName.equals(mReceiverName)) {
					Util.showMessage(
							MessageSendActivity.this,
							ResourcesUtil
									.getString("gc_message_alert_need_select_receiver"));
					return;
				}
				mContent = mEdtContent.getText().toString();
				if (TextUtils.isEmpty(mContent)
						|| TextUtils.isEmpty(mContent.trim())) {
					Util.showMessage(MessageSendActivity.this, ResourcesUtil
							.getString("gc_message_alert_need_content"));
					return;
				}
				// The button stays disabled until a callback fires, which blocks a second send
				// while one is in flight.
				button.setEnabled(false);
				showProgressDialog(ResourcesUtil
						.getString("gc_message_sending"));
				// The message goes to mUserId, not to the typed name; the name field must match
				// the name of the picked user.
				Message.sendMessage(mUserId, mContent,
						new Message.SendCallback() {

							@Override
							public void onSuccess(String message) {
								closeProgressDialog();
								button.setEnabled(true);
								Util.showMessage(MessageSendActivity.this,
										message);
								// The screen closes only on success; on failure it stays open with
								// the content kept, so the user can retry.
								finish();
							}

							@Override
							public void onFailure(String message) {
								button.setEnabled(true);
								closeProgressDialog();
								Util.showMessage(MessageSendActivity.this,
										message);
							}
						});
			}
		});
		Button btnCancel = (Button) findViewById(ResourcesUtil
				.getId("gcBtnReset"));
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This button clears only the message body; the chosen receiver is kept.
				mEdtContent.setText("");
			}
		});
	}
	
	@Override
	protected void onUIResetedWhenLandscape() {
		super.onUIResetedWhenLandscape();
		// The text is read before initControl because the views are looked up again and their
		// listeners rebound, so the typed content must be copied over by hand.
		String contentText = mEdtContent.getText().toString();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
		imm.hideSoftInputFromWindow(mEdtContent.getWindowToken(), 0); 
		initControl();
		mEdtContent.setText(contentText);
	}

	@Override
	protected void onUIResetedWhenPortrait() {
		super.onUIResetedWhenPortrait();
	}

}
