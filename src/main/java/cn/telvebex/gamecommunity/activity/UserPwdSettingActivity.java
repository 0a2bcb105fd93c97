/*
 * Lets the current user change their password. initControl binds the three input fields and the
 * save button. A click runs checks in a fixed order, and each failed check shows a message and
 * stops. Only input that passes all of them is sent, together with the old password, to
 * CurrentUser.modifyPwd behind a progress dialog. A landscape reset saves the three inputs,
 * rebuilds the controls and restores the inputs.
 */
package cn.telvebex.gamecommunity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import cn.telvebex.gamecommunity.api.GameCommunityMain;
import cn.telvebex.gamecommunity.resource.CurrentUser;
import cn.telvebex.gamecommunity.resource.User;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.Util;

public class UserPwdSettingActivity extends BaseActivity {

    private Button mBtnSave;
    EditText mEdtOld;
    EditText mEdtNew;
    EditText mEdtAffirm;

    /**
     * Read from the GameCommunityMain singleton at construction; only its password is used here.
     */
    private User mCurrentUser = GameCommunityMain.getInstance().getCurrentUser();

    private void initControl() {
        mEdtOld = (EditText) findViewById(ResourcesUtil.getId("gcEdtOld"));
        mEdtNew = (EditText) findViewById(ResourcesUtil.getId("gcEdtNew"));
        mEdtAffirm = (EditText) findViewById(ResourcesUtil.getId("gcEdtAffirm"));
        mBtnSave = (Button) findViewById(ResourcesUtil.getId("gcBtnSavePwd"));

        // Captured when initControl runs, so the "same as current" check compares against the
        // password stored at that moment, not at click time.
        final String oriPassword = mCurrentUser.getPassword();

        mBtnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String oldPwd = mEdtOld.getText().toString();
                String newPwd = mEdtNew.getText().toString();
                String affirmPwd = mEdtAffirm.getText().toString();

                // Order of checks: all fields filled, new password differs from the stored one, no
                // space/CR/LF, 6–8 characters, and matches the confirmation. For example "abc 12"
                // fails on the space before its length is checked, and "abcdefghi" (9 characters)
                // fails on length.
                if (TextUtils.isEmpty(oldPwd) || TextUtils.isEmpty(newPwd) || TextUtils.isEmpty(affirmPwd)) {
                    Util.showMessage(UserPwdSettingActivity.this, ResourcesUtil.getString("gc_profile_password_null"));
                    return;
                }

                if (newPwd.equals(oriPassword)) {
                    Util.showMessage(UserPwdSettingActivity.this, ResourcesUtil.getString("gc_profile_new_password_error"));
                    return;
                }

                if (newPwd.indexOf(' ') >= 0 || newPwd.indexOf('\r') >= 0 || newPwd.indexOf('\n') >= 0) {
                    Util.showMessage(UserPwdSettingActivity.this, ResourcesUtil.getString("gc_login_need_avail_password"));
                    return;
                }

                // Length here counts UTF-16 chars, unlike the byte count used for nicknames on the
                // profile screen.
                if (newPwd.length() < 6 || newPwd.length() > 8) {
                    Util.showMessage(UserPwdSettingActivity.this, ResourcesUtil.getString("gc_profile_new_password_length"));
                    return;
                }

                if (!newPwd.equals(affirmPwd)) {
                    Util.showMessage(UserPwdSettingActivity.this, ResourcesUtil.getString("gc_profile_different_password"));
                    return;
                }

                showProgressDialog(ResourcesUtil.getString("gc_processing"));
                // The old password is not compared locally; it is passed to modifyPwd along with
                // the new one.
                CurrentUser.modifyPwd(oldPwd, newPwd, new CurrentUser.UpdateInfoCallback() {
                    @Override
                    public void onSuccess(String result) {
                        // On success the fields keep what was typed and the screen stays open.
                        closeProgressDialog();
                        Util.showMessage(UserPwdSettingActivity.this, ResourcesUtil.getString("gc_profile_update_pwd_ok"));
                    }

                    @Override
                    public void onFailure(String errorMessage) {
                        closeProgressDialog();
                        Util.showMessage(UserPwdSettingActivity.this, errorMessage);
                    }
                });
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourcesUtil.getLayout("gc_activity_profile_change_password"));
        Intent intent = getIntent();
        String title = null;
        if (intent != null) {
            title = intent.getStringExtra("title");
            initTitle(title);
        }

        initControl();
    }

    @Override
    protected void onUIResetedWhenLandscape() {
        // initControl rebinds the fields and captures oriPassword again, so all three inputs are
        // read before it and written back after it.
        super.onUIResetedWhenLandscape();
        // 先保存控件中的数据
        String oldPwd = mEdtOld.getText().toString();
        String newPwd = mEdtNew.getText().toString();
        String affirmPwd = mEdtAffirm.getText().toString();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // 关闭软键盘
        imm.hideSoftInputFromWindow(mEdtOld.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(mEdtAffirm.getWindowToken(), 0);
        // 重新初始化ui
        initControl();
        // 重新设置原来控件中的数据
        mEdtOld.setText(oldPwd);
        mEdtNew.setText(newPwd);
        mEdtAffirm.setText(affirmPwd);
    }

    @Override
    protected void onUIResetedWhenPortrait() {
        super.onUIResetedWhenPortrait();
    }
}
