/*
 * Lets the user write and post a new topic. The submit button rejects blank text, then disables
 * itself, shows a progress dialog and calls Topical.ReleaseTopicals. On success it returns
 * Const.RESULT_CODE_TOPICAL_RELEASE to the caller and finishes; on failure it stays open. The back
 * button clears the editor and finishes. A landscape UI reset keeps the typed text across a fresh
 * lookup of the controls.
 */
package cn.telvebex.gamecommunity.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import cn.telvebex.gamecommunity.resource.Topical;
import cn.telvebex.gamecommunity.utility.Const;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.Util;

/**
 * 发起帖子界面
 */
public class TopicalReleaseActivity extends BaseActivity {

    EditText mEtContent;
    Button mBtnRelease;
    /**
     * Holds the text of the latest submit attempt and is overwritten on each click.
     */
    String mContent;
    private Button mBtnReturn;

    public void initControl() {
        mEtContent = (EditText) findViewById(ResourcesUtil.getId("gcEdtContent"));
        mBtnRelease = (Button) findViewById(ResourcesUtil.getId("gcBtnSubmit"));
        mBtnRelease.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                mContent = mEtContent.getText().toString();
                // isEmpty catches null and "" and the trimmed check catches whitespace-only input
                // such as "   ", so neither reaches the server.
                if (TextUtils.isEmpty(mContent) || TextUtils.isEmpty(mContent.trim())) {
                    Util.showMessage(TopicalReleaseActivity.this, ResourcesUtil.getString("gc_comment_need_content"));
                } else {
                    // The button stays disabled while the request is pending so a second tap
                    // cannot post the same topic twice; both callbacks enable it again.
                    mBtnRelease.setEnabled(false);
                    showProgressDialog(ResourcesUtil.getString("gc_processing"));
                    Topical.ReleaseTopicals(null, mContent, new Topical.ReleaseTopicalCallback() {

                        public void onSuccess(String msg) {
                            closeProgressDialog();
                            mBtnRelease.setEnabled(true);
                            Util.showMessage(TopicalReleaseActivity.this, msg);
                            // The caller can check this result code to know a topic was posted and
                            // reload its list.
                            TopicalReleaseActivity.this.setResult(Const.RESULT_CODE_TOPICAL_RELEASE);
                            finish();
                        }

                        public void onFailure(String msg) {
                            Util.showMessage(TopicalReleaseActivity.this, msg);
                            closeProgressDialog();
                            mBtnRelease.setEnabled(true);
                        }
                    });
                }
            }
        });

        mBtnReturn = (Button) findViewById(ResourcesUtil.getId("gcBtnBack"));
        mBtnReturn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                mEtContent.setText("");
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourcesUtil.getLayout("gc_activity_topical_release"));
        initTitle(getString(ResourcesUtil.getString("gc_new_topic")));
        initControl();
    }

    protected void onUIResetedWhenLandscape() {
        super.onUIResetedWhenLandscape();
        // The text is read before initControl runs, because initControl looks the views up again
        // and the new editor would otherwise start empty.
        String content = mEtContent.getText().toString();
        InputMethodManager m = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        m.hideSoftInputFromWindow(mEtContent.getWindowToken(), 0);

        initControl();

        mEtContent.setText(content);
    }

    protected void onUIResetedWhenPortrait() {
        super.onUIResetedWhenPortrait();
    }
}
