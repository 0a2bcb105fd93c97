/*
 * Shows one topic with its paged list of replies and lets the user reply, delete their own replies
 * or open a reply's comments. onCreate reads the topic's fields from the intent, binds the views
 * and adapter, attaches the item listeners and loads page 1. Pages of PAGE_SIZE replies are
 * appended to mReplyList, which is shared with the adapter. The next page is requested when the
 * last row becomes visible. mIsFetchingReply ensures only one page request runs at a time. A new
 * reply reloads the list from page 1, and a delete removes the reply locally once the server
 * confirms.
 */
package cn.telvebex.gamecommunity.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.telvebex.gamecommunity.adapter.ReplyListAdapter;
import cn.telvebex.gamecommunity.db.DBHelper;
import cn.telvebex.gamecommunity.resource.ReplyTopical;
import cn.telvebex.gamecommunity.resource.Topical;
import cn.telvebex.gamecommunity.resource.User;
import cn.telvebex.gamecommunity.utility.Const;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * 话题回复列表界面
 * 
 * @ClassName: TopicalReplyListActivity
 */
public class TopicalReplyListActivity extends BaseActivity implements OnScrollListener {

    private static final int PAGE_SIZE = 8;

    private ListView mLvreply;
    String mTopicalId, mCreateDate;
    private String mName;
    private String mUserId;
    private String mContent;
    private int mResponseNum;
    EditText mEtContent;
    Button mBtReply;
    /**
     * Passed to each adapter instance by reference, so changes here show up after
     * notifyDataSetChanged without calling setItems again.
     */
    List mReplyList = new ArrayList();
    ReplyListAdapter mAdapterReply;
    /**
     * Set before every page request and cleared in both callbacks; fetchData and getNextPage do
     * nothing while it is true.
     */
    boolean mIsFetchingReply = false;
    TextView mTvResponseNum;
    TextView mTvCreateDate;

    /**
     * Clears the loaded replies, hides the header and restarts at page 1. A call made while a page
     * is loading is dropped rather than queued.
     */
    final void fetchData() {
        if (!mIsFetchingReply) {
            mReplyList.clear();
            mAdapterReply.setShowHeader(false);
            mAdapterReply.notifyDataSetChanged();
            getReplyTopicals(1);
        }
    }

    private void getNextPage() {
        // All conditions must hold: more pages remain, no request is running, and the last visible
        // row is the adapter's last row. For example, with mCurrentPage 1, mPageCount 3 and 9
        // adapter rows, a last visible position of 8 requests page 2.
        if (mCurrentPage < mPageCount && !mIsFetchingReply && mAdapterReply != null && mPosition != -1
                && mPosition == mAdapterReply.getCount() - 1 && mReplyList.size() > 0) {
            getReplyTopicals(mCurrentPage + 1);
        }
    }

    private void getReplyTopicals(int pageNumber) {
        mIsFetchingReply = true;
        ReplyTopical.getReplyTopicals(mTopicalId, pageNumber, PAGE_SIZE, new ReplyTopical.GetReplyTopicalCallback() {

            @Override
            public void onSuccess(Topical topical, List items, int pageCount, int currentPage, long totalRows) {
                // The flag is cleared first so a scroll event raised by the refresh below can
                // start the next page.
                mIsFetchingReply = false;
                mPageCount = pageCount;
                mCurrentPage = currentPage;
                mTotalRows = totalRows;
                // Items are appended, not replaced, so pages accumulate in order; fetchData is
                // what empties the list before page 1.
                mReplyList.addAll(items);

                if (topical != null) {
                    // The reply count comes from the server's topic when one is returned; the
                    // create date still comes from the intent value.
                    mTvResponseNum.setText(String.format(getString(ResourcesUtil.getString("gc_topical_response_num")), topical.getResponseNum()));
                    mTvCreateDate.setText(String.format(getString(ResourcesUtil.getString("gc_topical_create_date")), Util.getCnDate(mCreateDate)));
                }

                mAdapterReply.setShowHeader(true);
                // For example, currentPage 3 of pageCount 3 tells the adapter there is no next
                // page.
                mAdapterReply.setHasNextPage(mCurrentPage < mPageCount);
                mAdapterReply.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String msg) {
                mIsFetchingReply = false;
                Util.showMessage(TopicalReplyListActivity.this, msg);
                mAdapterReply.setShowHeader(true);
                // On failure the page counters keep their old values, so a later scroll to the end
                // retries the same next page.
                mAdapterReply.notifyDataChanged(true);
            }

        });
    }

    @SuppressWarnings("unchecked")
    private void initControl() {
        TextView tvCreator = (TextView) findViewById(ResourcesUtil.getId("gcTvCreator"));
        TextView tvContent = (TextView) findViewById(ResourcesUtil.getId("gcTvContent"));
        ImageView ivUserIcon = (ImageView) findViewById(ResourcesUtil.getId("gcIvUserIcon"));
        mTvResponseNum = (TextView) findViewById(ResourcesUtil.getId("gcTvReplyCount"));
        mTvCreateDate = (TextView) findViewById(ResourcesUtil.getId("gcTvCreateDate"));
        mBtReply = (Button) findViewById(ResourcesUtil.getId("gcBtnReply"));
        mEtContent = (EditText) findViewById(ResourcesUtil.getId("gcEdtReply"));

        // The default icon is set first and is replaced only when a stored profile image exists
        // locally for the topic's author.
        ivUserIcon.setBackgroundResource(Const.IMG_USER);
        if (!TextUtils.isEmpty(mUserId)) {
            User user = DBHelper.getHelper(this).getUserById(mUserId);
            if (user != null && user.getProfileBlob() != null) {
                Bitmap bitmap = Util.getBitmapFromBytes(user.getProfileBlob());
                ivUserIcon.setImageBitmap(bitmap);
            }
        }

        tvCreator.setText(mName);
        tvContent.setText(mContent);
        mTvResponseNum.setText(String.format(getString(ResourcesUtil.getString("gc_topical_response_num")), mResponseNum));
        mTvCreateDate.setText(String.format(getString(ResourcesUtil.getString("gc_topical_create_date")), Util.getCnDate(mCreateDate)));

        // A new adapter is created on every call, including the landscape reset, but it wraps the
        // same mReplyList, so replies already loaded are kept.
        mAdapterReply = new ReplyListAdapter(this);
        mAdapterReply.setItems(mReplyList);
        mLvreply = (ListView) findViewById(ResourcesUtil.getId("gcLvReplies"));
        mLvreply.setAdapter(mAdapterReply);
        mLvreply.setOnScrollListener(this);

        mBtReply.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                final String content = mEtContent.getText().toString();
                if (TextUtils.isEmpty(content) || TextUtils.isEmpty(content.trim())) {
                    Util.showMessage(TopicalReplyListActivity.this, ResourcesUtil.getString("gc_reply_need_content"));
                } else {
                    mBtReply.setEnabled(false);
                    showProgressDialog(ResourcesUtil.getString("gc_processing"));
                    // The reply goes to the topic itself with "0" as the second argument; replies
                    // to a reply go through ReplyCommentActivity.
                    ReplyTopical.replyTopical(mTopicalId, "0", content, new ReplyTopical.ReplyTopicalCallback() {

                        @Override
                        public void onSuccess(String msg) {
                            closeProgressDialog();
                            mBtReply.setEnabled(true);
                            mEtContent.setText("");
                            Util.showMessage(TopicalReplyListActivity.this, msg);
                            // Reloads from page 1 so the new reply appears; fetchData skips this
                            // if a page load is still running.
                            fetchData();
                        }

                        @Override
                        public void onFailure(String msg) {
                            Util.showMessage(TopicalReplyListActivity.this, msg);
                            closeProgressDialog();
                            mBtReply.setEnabled(true);
                        }

                    });
                }
            }

        });
    }

    private void onItemListener() {
        mLvreply.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                final ReplyTopical reply = (ReplyTopical) parent.getItemAtPosition(position);
                // Tapping your own reply does nothing, while tapping another user's reply opens
                // its comment view.
                if (reply != null && !getCurrentUserId().equals(reply.getUserId())) {
                    viewReplyComment(reply);
                }
            }

        });

        mLvreply.setOnItemLongClickListener(new OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView parent, View view, final int position, long id) {
                final ReplyTopical reply = (ReplyTopical) parent.getItemAtPosition(position);
                if (reply == null) {
                    // A null item or another user's reply consumes the long press. Own replies
                    // return false and leave it unconsumed.
                    return true;
                } else {
                    if (getCurrentUserId().equals(reply.getUserId())) {
                        // Only the current user's own replies offer deletion, and deleteReply runs
                        // only after the confirm dialog is accepted.
                        Util.showConfirmDialog(TopicalReplyListActivity.this, getString(ResourcesUtil.getString("gc_reply_confirm_delete")),
                                new OnClickListener() {
                                    public void onClick(View v) {
                                        deleteReply(position);
                                    }
                                }, null);
                    } else {
                        // 可以进行回复该回复
                        viewReplyComment(reply);
                        return true;
                    }
                }
                return false;
            }

        });
    }

    private void refresh() {
        fetchData();
    }

    public void deleteReply(final int position) {
        // position indexes mReplyList directly, and the same reply object is removed once the
        // server confirms.
        final ReplyTopical reply = (ReplyTopical) mReplyList.get(position);
        if (reply != null)
            ReplyTopical.deleteReply(reply.getReplyTopicalId(), new ReplyTopical.DeleteReplyCallback() {

                public void onSuccess(String msg) {
                    // The reply is removed by object, so the right entry goes even if the list
                    // changed while the request was pending.
                    mReplyList.remove(reply);
                    mAdapterReply.notifyDataSetChanged();
                    Util.showMessage(TopicalReplyListActivity.this, msg);
                }

                public void onFailure(String msg) {
                    // The failure text is the localized prefix followed by the server message.
                    Util.showMessage(TopicalReplyListActivity.this, getString(ResourcesUtil.getString("gc_topical_delete_failed")) + msg);
                }
            });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code 6 or Const.RESULT_CODE_REPLY_COMMENT reloads the replies from page 1;
        // the request code is not checked.
        if (resultCode == 6 || resultCode == Const.RESULT_CODE_REPLY_COMMENT)
            refresh();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourcesUtil.getLayout("gc_activity_topical_list"));
        Intent data = getIntent();
        if (data != null) {
            mTopicalId = data.getStringExtra("topicalId");
            mName = data.getStringExtra("name");
            mContent = data.getStringExtra("content");
            // If the intent lacks a reply count, 0 is shown until the first page arrives.
            mResponseNum = data.getIntExtra("responseNum", 0);
            mUserId = data.getStringExtra("userId");
            mCreateDate = data.getStringExtra("createDate");
        }
        initTitle(getString(ResourcesUtil.getString("gc_topical_reply_list")));
        // initControl must run before onItemListener and fetchData, because both use the list view
        // and adapter it creates.
        initControl();
        onItemListener();
        fetchData();
    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // This holds only when every row fits on screen, so no scroll-to-idle event would ever
        // fire; the check makes sure the next page still loads. A list with a single row is
        // skipped.
        if (visibleItemCount == totalItemCount && totalItemCount > 1) {
            mPosition = view.getLastVisiblePosition();
            getNextPage();
        }
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
        case OnScrollListener.SCROLL_STATE_IDLE:
            // While scrolling, the adapter is marked busy. On idle it is cleared and the rows are
            // redrawn, so any work the adapter defers while busy can be done.
            mAdapterReply.setBusy(false);
            mAdapterReply.notifyDataSetChanged();
            // The last visible position is recorded before getNextPage, which compares it with the
            // adapter's last row.
            mPosition = view.getLastVisiblePosition();
            getNextPage();
            break;
        case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
            mAdapterReply.setBusy(true);
            break;
        case OnScrollListener.SCROLL_STATE_FLING:
            mAdapterReply.setBusy(true);
            break;
        }
    }

    protected void onUIResetedWhenLandscape() {
        super.onUIResetedWhenLandscape();
        // The typed reply is saved before the views are looked up again and is put back into the
        // new editor afterwards.
        String content = mEtContent.getText().toString();
        InputMethodManager m = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        m.hideSoftInputFromWindow(mEtContent.getWindowToken(), 0);
        initControl();
        // The listeners must be set again because initControl replaced the list view reference and
        // its adapter.
        onItemListener();
        mEtContent.setText(content);
        // The header is shown right away because the kept replies are already loaded; no new fetch
        // is started.
        mAdapterReply.setShowHeader(true);
        mAdapterReply.notifyDataSetChanged();
    }

    protected void onUIResetedWhenPortrait() {
        super.onUIResetedWhenPortrait();
    }

    @Override
    public void release() {
        // Empties the shared list before the adapter releases its own resources.
        mReplyList.clear();
        mAdapterReply.release();
    }

    public void viewReplyComment(ReplyTopical reply) {
        if (reply != null) {
            // The topic, the reply's id, date, author and text are passed so the comment screen
            // can show the reply without loading it again.
            Intent intent = new Intent(TopicalReplyListActivity.this, ReplyCommentActivity.class);
            intent.putExtra("topicalId", mTopicalId);
            intent.putExtra("replyTopicalId", reply.getReplyTopicalId());
            intent.putExtra("reply_date", reply.getReplyDate());
            intent.putExtra("userName", reply.getName());
            intent.putExtra("content", reply.getContent());
            intent.putExtra("userId", reply.getUserId());
            // The request code is RESULT_CODE_REPLY_COMMENT. onActivityResult refreshes when the
            // result code equals that constant.
            startActivityForResult(intent, Const.RESULT_CODE_REPLY_COMMENT);
        }
    }

}
