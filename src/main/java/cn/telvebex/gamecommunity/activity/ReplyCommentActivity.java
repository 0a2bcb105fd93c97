/*
 * Shows one existing comment, with author, avatar, date and text, and posts a reply to it under
 * the given topic. The comment's data arrives as intent extras, and the avatar is read from the
 * local DBHelper user store when a user id is present. The text sent is the input hint followed by
 * what the user typed. On success the activity returns RESULT_CODE_REPLY_COMMENT and closes, and
 * on failure it stays open.
 */
package cn.telvebex.gamecommunity.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.telvebex.gamecommunity.db.DBHelper;
import cn.telvebex.gamecommunity.resource.ReplyTopical;
import cn.telvebex.gamecommunity.resource.User;
import cn.telvebex.gamecommunity.utility.Const;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.Util;

import java.util.Date;

/**
 * 回复评论
 * 
 */
public class ReplyCommentActivity extends BaseActivity {

	private ImageView mIvIcon;
	private TextView mTvName;
	private TextView mTvDate;
	private TextView mTvContent;
	EditText mEtReply;
	Button mBtnReply;
	private Button mBtnCancel;
	/**
	 * Id of the comment being answered; it is passed to replyTopical together with the topic id.
	 */
	String mReplyId;
	String mNewContent;
	private String mUserName;
	String mTopicalId;
	private String mReplyContent;
	private String mUserId;
	private Date mReplyDate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourcesUtil.getLayout("gc_activity_reply_comment"));
		Intent intent = getIntent();
		// The views are bound and filled only when an intent exists.
		if (intent != null) {
			mTopicalId = intent.getStringExtra("topicalId");
			mReplyId = intent.getStringExtra("replyTopicalId");
			mUserName = intent.getStringExtra("userName");
			mUserId = intent.getStringExtra("userId");
			mReplyDate = (Date) intent.getSerializableExtra("reply_date");
			mReplyContent = intent.getStringExtra("content");
			initControl();
		}

		initTitle(String.format(getString(ResourcesUtil
				.getString("gc_reply_who")), mUserName));
	}

	/**
	 * 初始化控件
	 */
	public void initControl() {
		mIvIcon = (ImageView) findViewById(ResourcesUtil.getId("gcIvUserIcon"));
		mTvName = (TextView) findViewById(ResourcesUtil.getId("gcTvUserName"));
		mTvDate = (TextView) findViewById(ResourcesUtil.getId("gcTvReplyTime"));
		mTvContent = (TextView) findViewById(ResourcesUtil.getId("gcTvReplyContent"));
		mEtReply = (EditText) findViewById(ResourcesUtil.getId("gcEdtContent"));
		mBtnReply = (Button) findViewById(ResourcesUtil.getId("gcBtnReply"));
		mBtnCancel = (Button) findViewById(ResourcesUtil.getId("gcBtnCancel"));

		// The default icon is set as the background first, and a stored profile image, if there is
		// one, is drawn over it as the image bitmap.
		mIvIcon.setBackgroundResource(Const.IMG_USER);
		if (!TextUtils.isEmpty(mUserId)) {
			// The avatar comes only from the local database; a missing user or a null profile blob
			// leaves just the default icon.
			User user = DBHelper.getHelper(this).getUserById(mUserId);
			if (user != null && user.getProfileBlob() != null) {
				mIvIcon.setImageBitmap(Util.getBitmapFromBytes(user
						.getProfileBlob()));
			}
		}
		mTvName.setText(mUserName);
		mTvDate.setText(Const.DATE_SHORT.format(mReplyDate));
		mTvContent.setText(mReplyContent);
		// The hint is the formatted reply-to-name string followed by a colon; it is shown as a
		// placeholder and also reused as the sent prefix.
		mEtReply.setHint(new StringBuilder(String.format(
				getString(ResourcesUtil.getString("gc_reply_who")), mUserName))
				.append(":").toString());
		mBtnReply.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mNewContent = mEtReply.getText().toString();
				// The sent text joins the hint and the typed text, so the server receives the
				// addressee prefix with the reply; the emptiness check tests only the typed part.
				final String toSend = mEtReply.getHint() + mNewContent;
				if (TextUtils.isEmpty(mNewContent)
						|| TextUtils.isEmpty(mNewContent.trim())) {
					Util.showMessage(ReplyCommentActivity.this,
							ResourcesUtil.getString("gc_reply_need_content"));
					return;
				}

				mBtnReply.setEnabled(false);
				showProgressDialog(ResourcesUtil.getString("gc_processing"));
				ReplyTopical.replyTopical(mTopicalId, mReplyId, toSend,
						new ReplyTopical.ReplyTopicalCallback() {

							@Override
							public void onSuccess(String message) {
								closeProgressDialog();
								mBtnReply.setEnabled(true);
								Util.showMessage(ReplyCommentActivity.this,
										message);
								// This result code lets the caller refresh its comments after a
								// successful reply.
								setResult(Const.RESULT_CODE_REPLY_COMMENT);
								finish();
							}

							@Override
							public void onFailure(String message) {
								Util.showMessage(ReplyCommentActivity.this,
										message);
								closeProgressDialog();
								mBtnReply.setEnabled(true);
							}
						});
			}
		});
		mBtnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mEtReply.setText("");
				// Cancel clears the input and closes the screen without setting a result.
				finish();
			}
		});
	}

	@Override
	protected void onUIResetedWhenLandscape() {
		super.onUIResetedWhenLandscape();
		String contentText = mEtReply.getText().toString();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mEtReply.getWindowToken(), 0);
		// initControl looks the views up again and refills them from the stored fields, so only
		// the typed reply needs saving and restoring here.
		initControl();
		mEtReply.setText(contentText);
	}

	@Override
	protected void onUIResetedWhenPortrait() {
		super.onUIResetedWhenPortrait();
	}
}
