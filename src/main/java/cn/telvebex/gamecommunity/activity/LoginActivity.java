/*
 * Lets a user log in with an account and password, filling the form from the last logged-in user
 * kept in the login controller's preferences. While this screen is open the controller's in-login
 * flag is true. It is set back to false on a successful login, a failed one and the Back key. The
 * login button checks the fields with GameCommunityLogin.verifyLoginInfo, then login sends them
 * with the remember-password choice to loginByWlan. On success other activities are closed and
 * either the community screen opens or this screen finishes. A layout reset rebuilds the controls
 * but keeps what the user typed.
 */
package cn.telvebex.gamecommunity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import cn.telvebex.gamecommunity.api.GameCommunityLogin;
import cn.telvebex.gamecommunity.api.GameCommunityMain;
import cn.telvebex.gamecommunity.callback.IHttpRsp;
import cn.telvebex.gamecommunity.resource.User;
import cn.telvebex.gamecommunity.utility.DESUtils;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.SyncedStore;
import cn.telvebex.gamecommunity.utility.Util;

public class LoginActivity extends BaseActivity {
    EditText account;
    EditText password;
    /**
     * Its state is sent to loginByWlan as the remember flag and is restored from the last stored
     * user.
     */
    private CheckBox remenberPassword;

    /**
     * Reads the "last_logged_in_user" entry, stored as a hex string, turns it into bytes and
     * decrypts it with DESUtils. Util.userFromString then parses the text; with no stored entry it
     * is given null.
     */
    private User getLastLoggedUser(){
        String userStr = null;
        SyncedStore.Reader reader = GameCommunityMain.getInstance().getLoginControllor().getPrefs().read();
        try {
             String str = reader.getString("last_logged_in_user", null);
             userStr = str == null?null:DESUtils.decryptToString(DESUtils.hexStringToBytes(str),"CHANGEME");
        } finally {
             // Completing the reader in finally releases it even when decoding or decryption
             // throws.
             reader.complete();
        }

        return Util.userFromString(userStr);
    }

    private void initCtrol() {

        // Marks the login screen as open; the success, failure and Back paths each set it back to
        // false.
        GameCommunityMain.getInstance().getLoginControllor().setInLoginActivity(true);

        account = (EditText) findViewById(ResourcesUtil.getId("gcEdtAccount"));
        password = (EditText) findViewById(ResourcesUtil.getId("gcEdtPassword"));
        remenberPassword = (CheckBox) findViewById(ResourcesUtil.getId("gcCkdRememberPwd"));
        Button btnLogin = (Button) findViewById(ResourcesUtil.getId("gcBtnLogin"));
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String acc = LoginActivity.this.account.getText().toString();
                String pwd = LoginActivity.this.password.getText().toString();

                // 验证数据
                boolean isVerify = GameCommunityLogin.verifyLoginInfo(LoginActivity.this, acc,
                        pwd);
                // Invalid input stops here without sending a request.
                if (!isVerify) {
                    return;
                }

                login();
            }

        });

        Button btnRegister = (Button) findViewById(ResourcesUtil.getId("gcBtnRegister"));
        btnRegister.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this,
                        UserRegisterActivity.class));
            }
        });
        
        User lastLoggedUser = getLastLoggedUser();
        if(lastLoggedUser!=null){
            account.setText(lastLoggedUser.getAccount());
            // Moves the cursor to the end of the restored account text.
            account.setSelection(account.getText().length());
            password.setText(lastLoggedUser.getPassword());
            remenberPassword.setChecked(lastLoggedUser.isRememberPassword());
        }
    }

    /**
     * A progress dialog is shown for the whole request, and both callbacks close it before
     * anything else.
     */
    final void login() {
        showProgressDialog(ResourcesUtil.getString("gc_logining"));
        GameCommunityMain
                .getInstance()
                .getLoginControllor()
                .loginByWlan(
                        account.getText().toString(),
                        password.getText().toString(),
                        null, remenberPassword.isChecked(),
                        new IHttpRsp() {

                            @Override
                            public void onSuccess(Object obj) {
                                closeProgressDialog();
                                // 销毁Activity对象
                                BaseActivity.exit();

                                GameCommunityMain.getInstance().getLoginControllor()
                                        .setInLoginActivity(false);
                                if (GameCommunityMain.getInstance().getLoginControllor()
                                        .isRedirectToMain()) {
                                    startActivity(new Intent(
                                            LoginActivity.this,
                                            CommunityActivity.class));
                                } else {
                                    finish();
                                }
                                // The welcome message is shown only when the result is a User; its
                                // name fills the gc_login_success format string.
                                if (obj instanceof User) {
                                    String str = String
                                            .format(GameCommunityMain
                                                    .getRString(ResourcesUtil.getString("gc_login_success")),
                                                    ((User) obj).getName());
                                    Util.showMessage(LoginActivity.this, str);
                                }
                            }

                            @Override
                            public void onFailure(String errorMsg) {
                                closeProgressDialog();
                                // 提示消息
                                Util.showMessage(LoginActivity.this, errorMsg);

                                GameCommunityMain.getInstance().getLoginControllor()
                                        .setInLoginActivity(false);
                                // A failed attempt also clears the controller's current user.
                                GameCommunityMain.getInstance().getLoginControllor()
                                        .setCurrentUser(null);
                            }
                        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourcesUtil.getLayout("gc_activity_login"));

        initCtrol();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        // Only Back resets the in-login flag; every key, Back included, still goes to the base
        // handler.
        case KeyEvent.KEYCODE_BACK:
            // Back键，重置isInLoginActivity为false
            GameCommunityMain.getInstance().getLoginControllor().setInLoginActivity(false);
            break;

        default:
            break;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onUIResetedWhenLandscape() {
        super.onUIResetedWhenLandscape();

        // 保存状态
        String acct = account.getText().toString();
        String pwd = password.getText().toString();
        boolean remember = remenberPassword.isChecked();

        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Hides the keyboard for both fields before the views are looked up again.
        imm.hideSoftInputFromWindow(account.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(password.getWindowToken(), 0);

        initCtrol();

        // 恢复状态
        account.setText(acct);
        // Restoring after initCtrol makes the user's unsaved input win over the stored user's
        // values.
        password.setText(pwd);
        remenberPassword.setChecked(remember);
    }

    @Override
    protected void onUIResetedWhenPortrait() {
        // A portrait reset runs the same save, rebuild and restore steps. This also calls the base
        // class's landscape handler.
        onUIResetedWhenLandscape();
    }
}
