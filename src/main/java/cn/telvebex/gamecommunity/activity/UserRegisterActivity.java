/*
 * Registers the user by sending an SMS. The confirm button checks for a usable SIM card, shows a
 * progress dialog and disables itself. It then sends the app key tagged with "|smsAutoLogin"
 * through SmsUtils and reacts to the send succeeding, failing or timing out. Success closes the
 * screen; failure and timeout re-enable the button so the user can try again.
 */
package cn.telvebex.gamecommunity.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import cn.telvebex.gamecommunity.api.GameCommunityMain;
import cn.telvebex.gamecommunity.sms.SmsSendCallback;
import cn.telvebex.gamecommunity.sms.SmsUtils;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.Util;

public class UserRegisterActivity extends BaseActivity {

    Button mBtnConfirm;
    private Button mBtnBack;

    private void initControl() {
        mBtnConfirm = (Button) findViewById(ResourcesUtil.getId("gcBtnOK"));
        mBtnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Util.isSimcardAvailable(UserRegisterActivity.this)) {
                    Util.showMessage(UserRegisterActivity.this, ResourcesUtil.getString("gc_error_no_sim_card"));
                    return;
                }
                showProgressDialog(ResourcesUtil.getString("gc_processing"));
                // Disabled so repeated taps cannot start more sends while one is pending; each of
                // the three callbacks re-enables it.
                mBtnConfirm.setEnabled(false);
                String appKey = GameCommunityMain.getInstance().getAppKey();
                // String.valueOf turns a null app key into "null", so a body is always built: an
                // app key "k1" gives "k1|smsAutoLogin", and a null key gives "null|smsAutoLogin".
                SmsUtils.sendMessage(UserRegisterActivity.this, "1065000000", new StringBuilder(String.valueOf(appKey)).append("|smsAutoLogin").toString(), new SmsSendCallback(UserRegisterActivity.this) {

                    @Override
                    public void onSendSuccess(String destinationAddress, String text) {
                        closeProgressDialog();
                        mBtnConfirm.setEnabled(true);
                        Util.showMessage(UserRegisterActivity.this, ResourcesUtil.getString("gc_register_user_ok"));
                        finish();
                    }

                    @Override
                    public void onSendFailure(String destinationAddress, String text) {
                        closeProgressDialog();
                        mBtnConfirm.setEnabled(true);
                        Util.showMessage(UserRegisterActivity.this, ResourcesUtil.getString("gc_register_user_failure"));
                    }

                    @Override
                    public void onTimeout() {
                        closeProgressDialog();
                        mBtnConfirm.setEnabled(true);
                        // Only the timeout path also resets the button background to the
                        // gc_bg_button_mid drawable.
                        mBtnConfirm.setBackgroundDrawable(ResourcesUtil.getDrawable("gc_bg_button_mid"));
                        Util.showMessage(UserRegisterActivity.this, ResourcesUtil.getString("gc_register_user_time_out"));
                    }

                }, 15000);
            }
        });
        mBtnBack = (Button) findViewById(ResourcesUtil.getId("gcBtnBack"));
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature has to come before setContentView; Android throws if the content has
        // already been set.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourcesUtil.getLayout("gc_activity_register"));
        initTitle(getString(ResourcesUtil.getString("gc_register_find_pwd")));
        initControl();
    }

    @Override
    protected void onUIResetedWhenLandscape() {
        super.onUIResetedWhenLandscape();
        // Reruns initControl to rebind both buttons and their listeners; this screen has no typed
        // input to carry over.
        initControl();
    }

    @Override
    protected void onUIResetedWhenPortrait() {
        super.onUIResetedWhenPortrait();
    }
}
