/*
 * Shows a login dialog that collects an account and password and sends a share request for a game
 * with them. Saved credentials are kept encrypted in the login controller's SyncedStore under one
 * key pair for flag 0 and another for any other flag. initView prefills the fields through
 * isAvailableAccount, which decrypts the stored pair into mSavedAccount and mSavedPassword. After
 * a successful share the pair is saved or removed depending on the remember checkbox; showAsDialog
 * must be called after initView, since it shows the inflated view.
 */
package cn.telvebex.gamecommunity.view;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import cn.telvebex.gamecommunity.api.GameCommunityLogin;
import cn.telvebex.gamecommunity.api.GameCommunityMain;
import cn.telvebex.gamecommunity.callback.SimpleCallback;
import cn.telvebex.gamecommunity.resource.Game;
import cn.telvebex.gamecommunity.resource.ValueState;
import cn.telvebex.gamecommunity.utility.DESUtils;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.SyncedStore;
import cn.telvebex.gamecommunity.utility.Util;

public class ShareLoginView {
    Context mContext;
    Dialog mDialog;
    private View dialogView;
    private ProgressDialog mProgressDialog;
    private SyncedStore mPrefs;
    private String mSavedAccount;
    private String mSavedPassword;

    protected ShareLoginView(Context context) {
        this.mContext = context;
    }

    /**
     * 清除sinaId 和 password
     * 
     * @param sina_or_renren_flag 0为新浪，其他为人人
     */
    final void clearAccount(int sina_or_renren_flag) {
        // Commit runs in finally, so both removals for the chosen flag are written even if a
        // remove throws.
        SyncedStore.Editor ed = getPrefs().edit();
        try {
            if (sina_or_renren_flag == 0) {
                ed.remove("last_sina_account");
                ed.remove("last_sina_password");
            }
            else {
                ed.remove("last_renren_account");
                ed.remove("last_renren_password");
            }
        } finally {
            ed.commit();
        }
    }

    final void closeProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    final void saveAccount(int sina_or_renren_flag, String sinaId, String password) {
        SyncedStore.Editor ed = getPrefs().edit();
        try {
            // getBytes with a named charset throws a checked exception, handled by the catch
            // below. Both values are encrypted before any put, so if either fails nothing new is
            // stored and the commit in finally writes no change.
            String account = DESUtils.encryptToString(sinaId.getBytes("UTF-8"), "DES_KEY_PLACEHOLDER");
            String pwd = DESUtils.encryptToString(password.getBytes("UTF-8"), "DES_KEY_PLACEHOLDER");
            if (sina_or_renren_flag == 0) {
                ed.putString("last_sina_account", account);
                ed.putString("last_sina_password", pwd);
            }
            else {
                ed.putString("last_renren_account", account);
                ed.putString("last_renren_password", pwd);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ed.commit();
        }
    }

    final void showProgressDialog(int resStringId) {
        // A new dialog is created only when none is showing, so repeated calls do not stack
        // progress dialogs.
        if (mProgressDialog == null || !mProgressDialog.isShowing()) {
            mProgressDialog = new ProgressDialog(mContext);
            mProgressDialog.setMessage(mContext.getString(resStringId));
            mProgressDialog.setCancelable(true);
            mProgressDialog.show();
        }
    }

    /**
     * User的账号、密码配置。
     */
    public SyncedStore getPrefs() {
        // The store is fetched once from the login controller and cached for later reads and
        // writes.
        if (mPrefs == null) mPrefs = GameCommunityMain.getInstance().getLoginControllor().getPrefs();
        return mPrefs;
    }

    public void initView(final String gameID, final int sina_or_renren_flag) {// 初始化界面
        LayoutInflater factory = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        dialogView = factory.inflate(ResourcesUtil.getLayout("gc_dialog_login_share"), null);

        ImageView shareLogo = (ImageView) dialogView.findViewById(ResourcesUtil.getId("gcIvShareLogo"));
        final EditText inputNameEditText = (EditText) dialogView.findViewById(ResourcesUtil.getId("gcEdtAccount"));
        final EditText inputPwdEditText = (EditText) dialogView.findViewById(ResourcesUtil.getId("gcEdtPassword"));
        final CheckBox rememberPwdCheck = (CheckBox) dialogView.findViewById(ResourcesUtil.getId("gcCkdRememberPwd"));
        final Button shareBtnShare = (Button) dialogView.findViewById(ResourcesUtil.getId("gcBtnShare"));

        // Only flag 0 changes the logo and button text; any other flag keeps what the layout
        // defines.
        if (sina_or_renren_flag == 0) {
            shareLogo.setBackgroundDrawable(ResourcesUtil.getDrawable("gc_login_sina"));
            shareBtnShare.setText(ResourcesUtil.getString("gc_share_to_sina"));
        }

        // Besides answering, isAvailableAccount fills mSavedAccount and mSavedPassword, which is
        // why they are read only inside this branch.
        if (isAvailableAccount(sina_or_renren_flag)) {
            inputNameEditText.setText(mSavedAccount);
            inputPwdEditText.setText(mSavedPassword);
            rememberPwdCheck.setChecked(true);
        }
        shareBtnShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                final String account = inputNameEditText.getText().toString();
                final String password = inputPwdEditText.getText().toString();
                // The share goes ahead only if the value-state check for this app, user, account
                // and game passes and the entered login info is accepted; otherwise the click does
                // nothing here and the dialog stays open.
                if (GameCommunityMain.isAvailableValueState("key_of_values_state_share", new ValueState(GameCommunityMain.getInstance().getAppID(), GameCommunityMain.getInstance().getCurrentUser().getUserId(), account, gameID)) && GameCommunityLogin.verifyLoginInfo(mContext, account, password)) {
                    // The login dialog is closed before the request and the progress dialog
                    // replaces it until a callback closes it.
                    mDialog.dismiss();
                    showProgressDialog(ResourcesUtil.getString("gc_share_sending"));
                    Game.shareSina(gameID, "ok", account, password, new SimpleCallback() {

                        @Override
                        public void onFailure(String resultMsg) {
                            closeProgressDialog();
                            Util.showMessage(mContext, resultMsg);

                        }

                        @Override
                        public void onSuccess(String resultMsg) {
                            closeProgressDialog();
                            // The checkbox is read when the reply arrives, not when the button was
                            // pressed, and the credentials are stored only after a successful
                            // share.
                            if (rememberPwdCheck.isChecked()) {
                                saveAccount(sina_or_renren_flag, account, password);
                            }
                            else {
                                clearAccount(sina_or_renren_flag);
                            }
                            Util.showMessage(mContext, resultMsg);
                        }
                    });
                }
            }
        });

    }

    public boolean isAvailableAccount(int sina_or_renren_flag) {
        // Returns true only if both stored values for the flag exist and decrypt from their hex
        // form; a missing value or a decrypt error returns false. complete runs in finally, so the
        // reader is finished on every path.
        SyncedStore.Reader reader = getPrefs().read();
        try {
            String account, password;
            if (sina_or_renren_flag == 0) {
                account = reader.getString("last_sina_account", null);
                password = reader.getString("last_sina_password", null);
            }
            else {
                account = reader.getString("last_renren_account", null);
                password = reader.getString("last_renren_password", null);
            }
            if (account != null && password != null) {
                mSavedAccount = DESUtils.decryptToString(DESUtils.hexStringToBytes(account), "DES_KEY_PLACEHOLDER");
                mSavedPassword = DESUtils.decryptToString(DESUtils.hexStringToBytes(password), "DES_KEY_PLACEHOLDER");
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            reader.complete();
        }
        return false;
    }

    /**
     * Must follow initView, which sets dialogView; the share click dismisses this mDialog.
     */
    public void showAsDialog(Context context) {
        mDialog = new Dialog(context, ResourcesUtil.getStyle("loginDialog"));
        mDialog.setContentView(dialogView);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.show();
    }

}
