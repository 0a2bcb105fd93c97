/*
 * Builds and sends a share message about a game to chosen users. onCreate takes the game id, name
 * and link from the intent, falling back to the current game id and the app name. When no link
 * arrives, initControl looks it up in the local database and then asks the server, which saves the
 * answer and redraws the title. Tapping the recipient field opens SearchUserActivity for a result,
 * and onActivityResult stores the chosen ids and names. The share button checks the input, sends
 * it through Game.share and keeps itself disabled until a callback answers.
 */
package cn.telvebex.gamecommunity.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.telvebex.gamecommunity.api.GameCommunityMain;
import cn.telvebex.gamecommunity.callback.SimpleCallback;
import cn.telvebex.gamecommunity.db.DBHelper;
import cn.telvebex.gamecommunity.resource.Category;
import cn.telvebex.gamecommunity.resource.Game;
import cn.telvebex.gamecommunity.utility.Const;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.Util;

/**
 * 创建分享的Activity
 */
public class ShareCreateActivity extends BaseActivity {

	EditText mEdtShareTo;
	EditText mEdtContent;
    /**
     * Recipient ids exactly as returned by the picker. They are passed on to the picker and to
     * Game.share unchanged.
     */
    String mIdsShareTo;
    /**
     * Recipient names shown in the recipient field.
     */
    private String mNamesShareTo;
	private TextView mTvShareTitle;
	
	/**
	 * mGameUrl may be empty, and the share title changes form depending on whether it is set.
	 */
	String mGameId, mGameUrl;
	private String mGameName;

    private void initControl() {
    	mEdtShareTo = (EditText) findViewById(ResourcesUtil.getId("gcEdtShareTo"));
    	mEdtContent = (EditText) findViewById(ResourcesUtil.getId("gcEdtShareContent"));
    	mTvShareTitle = (TextView) findViewById(ResourcesUtil.getId("gcTvShareTitle"));
        // The link is resolved in this order: the intent, then the game saved in the database,
        // then the server. The server call is asynchronous, so the title drawn below first lacks
        // the link and is redrawn when the answer arrives.
        if (TextUtils.isEmpty(mGameUrl)) {
            Game tmp = DBHelper.getHelper(ShareCreateActivity.this).getGameById(mGameId);
            if (tmp != null && !TextUtils.isEmpty(tmp.getGameDetailsUrl())) {
                mGameUrl = tmp.getGameDetailsUrl();
            }else
                refreshGameInfo();
        }
    	refreshShareTitle();

        mEdtShareTo.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The picker opens only on ACTION_UP, so one tap opens it once. Returning false
                // lets the field handle the touch as usual.
                if(event.getAction() == MotionEvent.ACTION_UP) {
                    Intent intent = new Intent(ShareCreateActivity.this, SearchUserActivity.class);
                    intent.putExtra("userFuncType", 1);
                    intent.putExtra("userIds", mIdsShareTo);
                    // 分享时候，接收消息的人最多为5个
                    intent.putExtra("searchUserCount", Const.SHARE_USER_COUNT);
                    ShareCreateActivity.this.startActivityForResult(intent,Const.RESULT_CODE_SELECT_USER);
                    
                }
                return false;
            }
        });
    	
        final Button button = (Button) findViewById(ResourcesUtil.getId("gcBtnShare"));
        button.setOnClickListener(new OnClickListener() {
        
            public void onClick(View v) {
            	// Recipients are checked before content. TextUtils.isEmpty is true for null or "",
            	// so content made of spaces still passes.
            	if (TextUtils.isEmpty(mIdsShareTo)) {
            		Util.showMessage(ShareCreateActivity.this, ResourcesUtil.getString("gc_share_to_is_not_null"));
            		return;
            	} else if (TextUtils.isEmpty(mEdtContent.getText().toString())) {
            		Util.showMessage(ShareCreateActivity.this, ResourcesUtil.getString("gc_share_content_is_not_null"));
            		return;
            	}
                // Disabling the button means no second share can start while one is pending. Both
                // callbacks enable it again.
                button.setEnabled(false);
                showProgressDialog(ResourcesUtil.getString("gc_share_sending"));
                
                Game.share(ShareCreateActivity.this.mGameId, mIdsShareTo, mEdtContent.getText().toString(), new SimpleCallback() {

                    // On failure the recipients and text stay in place so the user can send again.
                    public void onFailure(String err) {
                        closeProgressDialog();
                        button.setEnabled(true);
                        Util.showMessage(ShareCreateActivity.this, err);
                    }

                    // On success the recipients and content are cleared so the next share starts
                    // blank.
                    public void onSuccess(String msg) {
                        closeProgressDialog();
                        button.setEnabled(true);
                        mEdtShareTo.setText("");
                        mIdsShareTo = null;
                        mNamesShareTo = null;
                        mEdtContent.setText("");
                        Util.showMessage(ShareCreateActivity.this, msg);

                    }

                });
            }
        });
        
        Button button_cancle = (Button) findViewById(ResourcesUtil.getId("gcBtnCancel"));
        button_cancle.setOnClickListener(new OnClickListener() {
            
            public void onClick(View v) {
                ShareCreateActivity.this.finish();
            }
        });
    }

    /**
     * Fetches the game from the server. Failure closes the screen, and success stores the link,
     * redraws the title and saves the game in the database.
     */
    private void refreshGameInfo() {
        Game.getGameInfo(mGameId, new Game.LoadCallback() {

            public void onFailure(String err) {
                Util.showMessage(ShareCreateActivity.this, err);
                finish();
            }

            public void onSuccess(Game game) {
                if (game != null) {
                    mGameUrl = game.getGameDetailsUrl();
                }
                // Runs even when game is null, which draws the title without a link.
                refreshShareTitle();
                if (game != null) {
                    DBHelper.getHelper(ShareCreateActivity.this).saveGame(game);
                }
            }

        });
    }

    /**
     * Appends category names from CommunityActivity.sCategory to the gc_share_content text, then
     * fills it with String.format. With no link it adds only the AlertInfoType1 name and passes
     * only mGameName. With a link it also adds the AlertInfoType2 name and passes mGameUrl too.
     * Both keys must be present, since category.getName() or webSiteCategory.getName() is called
     * on the result.
     */
    final void refreshShareTitle() {
        Category category = CommunityActivity.sCategory.get("AlertInfoType1");
        Category webSiteCategory = CommunityActivity.sCategory.get("AlertInfoType2");
    	if (TextUtils.isEmpty(mGameUrl)) {
			String title = getString(ResourcesUtil.getString("gc_share_content"))
					+ category.getName() + "";
			mTvShareTitle.setText(String.format(title, mGameName));
    	} else {
			String title = getString(ResourcesUtil.getString("gc_share_content"))
					+ category.getName() + webSiteCategory.getName() + "";
			mTvShareTitle.setText(String.format(title, mGameName, mGameUrl));
		}
    }

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the result code is checked, not the request code. The picker must return userNames
		// under this code, because its length sets the cursor at the end of the names.
		if (resultCode == Const.RESULT_CODE_SELECT_USER) {
			if (data != null) {
				mIdsShareTo = data.getStringExtra("userIds");
				mNamesShareTo = data.getStringExtra("userNames");
				mEdtShareTo.setText(mNamesShareTo);
				mEdtShareTo.setSelection(mNamesShareTo.length());
			}
		}
	}

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(ResourcesUtil.getLayout("gc_activity_share_create"));
        initTitle(getString(ResourcesUtil.getString("gc_share_title")));
        
        // The game id falls back to getCurrentGameId() when there is no intent or the gameId extra
        // is empty.
        mGameId = getCurrentGameId();
        if (getIntent() != null) {
        	mGameId = getIntent().getStringExtra("gameId");
        	mGameId = TextUtils.isEmpty(mGameId)?getCurrentGameId():mGameId;
        	mGameName = getIntent().getStringExtra("gameName");
        	mGameName = TextUtils.isEmpty(mGameName)?GameCommunityMain.getInstance().getAppName():mGameName;
        	// The link has no fallback here. When it is null or empty, initControl resolves it.
        	mGameUrl = getIntent().getStringExtra("gameUrl");
        }
        initControl();
    }

    protected void onUIResetedWhenLandscape() {
        super.onUIResetedWhenLandscape();

        // The typed text is saved because initControl finds the fields again. Both keyboards are
        // hidden, the views are rebound and the text is restored. mIdsShareTo is a field, so the
        // chosen recipients survive.
        String posUidListStr = mEdtShareTo.getText().toString();
        String content = mEdtContent.getText().toString();
        
        InputMethodManager imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mEdtShareTo.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(mEdtContent.getWindowToken(), 0);
        
        initControl();
        
        mEdtShareTo.setText(posUidListStr);
        mEdtContent.setText(content);
    }

    /**
     * The portrait reset only calls super.
     */
    protected void onUIResetedWhenPortrait() {
        super.onUIResetedWhenPortrait();
    }
}
