/*
 * Shows the signed-in user's profile: icon, name, region, level, location, title and experience
 * percentage. It also lets the user rename themselves or open a medal picker to change their
 * title. onCreate reads the optional "title" and "userTitle" extras, then calls initControl.
 * initControl first runs initUserInfo to bind and fill every view, then wires the rename toggle
 * and the title button. A rename is checked locally and sent through CurrentUser.modifyName; on
 * success the new name is written into both name labels and into the shared current user.
 */
package cn.telvebex.gamecommunity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.telvebex.gamecommunity.api.GameCommunityMain;
import cn.telvebex.gamecommunity.resource.CurrentUser;
import cn.telvebex.gamecommunity.resource.User;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.Util;
import cn.telvebex.gamecommunity.view.CircularProgressBar;
import cn.telvebex.gamecommunity.view.MedalView;

public class UserProfileActivity extends BaseActivity {

    private ImageView mIcon;
    TextView mTvName;
    TextView mTvNickName;
    EditText mEdtChange;
    TextView mTvChangeNick;
    private TextView mTvChangeTitle;
    private TextView mTvTitle;
    private TextView mTvUserTitle;
    private CircularProgressBar mPbExperience;
    private TextView mTvExperience;
    private String mUserTitle;

    /**
     * Taken once from the GameCommunityMain singleton when the activity is constructed; all
     * profile text on this screen is read from it.
     */
    CurrentUser mCurrentUser = GameCommunityMain.getInstance().getCurrentUser();

    /**
     * Must run after setContentView, since every view is looked up by id in the current layout;
     * initUserInfo comes first so mTvNickName and mTvName exist before the rename listener can use
     * them.
     */
    private void initControl() {
        initUserInfo();

        mEdtChange = (EditText) findViewById(ResourcesUtil.getId("gcEdtNickName"));
        mTvChangeNick = (TextView) findViewById(ResourcesUtil.getId("gcTvChangeNick"));

        mTvChangeNick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's own label serves as the toggle state: while it reads the "change"
                // text, a click opens the editor and relabels the button to "affirm"; any other
                // label means the edit is being confirmed.
                String changeType = mTvChangeNick.getText().toString();
                if (changeType.equals(getString(ResourcesUtil.getString("gc_profile_change")))) {
                    mTvNickName.setVisibility(View.GONE);
                    mEdtChange.setVisibility(View.VISIBLE);
                    mEdtChange.setText("");
                    mEdtChange.setHint(ResourcesUtil.getString("gc_profile_new_nick"));
                    mEdtChange.requestFocus();

                    mTvChangeNick.setText(ResourcesUtil.getString("gc_profile_affirm"));
                } else {
                    // Confirm branch: the editor is closed and the label reset before any checks,
                    // so every outcome, a rejected name included, returns the screen to display
                    // mode.
                    final String newNick = mEdtChange.getEditableText().toString();

                    mTvNickName.setVisibility(View.VISIBLE);
                    mEdtChange.setVisibility(View.GONE);

                    mTvChangeNick.setText(ResourcesUtil.getString("gc_profile_change"));

                    // An empty entry is treated as a cancel and just restores the stored name.
                    if (TextUtils.isEmpty(newNick)) {
                        mTvNickName.setText(mCurrentUser.getName());
                    } else {
                        // Spaces, carriage returns and line feeds are rejected before the length
                        // is checked.
                        if (newNick.indexOf(' ') >= 0 || newNick.indexOf('\r') >= 0 || newNick.indexOf('\n') >= 0) {
                            Util.showMessage(UserProfileActivity.this, ResourcesUtil.getString("gc_friend_nickname_have_special_char"));
                        } else {
                            // The 4–16 limit counts bytes in the platform default charset (UTF-8
                            // on Android), not characters: "abc" is 3 bytes and is rejected,
                            // "abcd" passes, and six CJK characters take 18 bytes and are
                            // rejected.
                            final byte[] byteNewNick = newNick.getBytes();
                            if (byteNewNick.length < 4 || byteNewNick.length > 16) {
                                Util.showMessage(UserProfileActivity.this, ResourcesUtil.getString("gc_friend_modify_nick_name_error"));
                            } else {
                                // The progress dialog stays up until one of the two callbacks
                                // closes it.
                                showProgressDialog(ResourcesUtil.getString("gc_processing"));
                                CurrentUser.modifyName(newNick, new CurrentUser.UpdateInfoCallback() {
                                    @Override
                                    public void onSuccess(String result) {
                                        closeProgressDialog();
                                        mTvNickName.setText(newNick);
                                        mTvName.setText(newNick);
                                        Util.showMessage(UserProfileActivity.this, ResourcesUtil.getString("gc_friend_nickname_modified_ok"));
                                        // Setting the labels alone would not last, because
                                        // initUserInfo re-reads the name from the current user, so
                                        // the singleton's user is updated as well.
                                        GameCommunityMain.getInstance().getCurrentUser().setName(newNick);
                                    }

                                    @Override
                                    public void onFailure(String errorMessage) {
                                        closeProgressDialog();
                                        Util.showMessage(UserProfileActivity.this, errorMessage);
                                    }
                                });
                            }
                        }
                    }

                }
            }
        });

        mTvChangeTitle = (TextView) findViewById(ResourcesUtil.getId("gcTvChangeTitle"));
        mTvChangeTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new MedalView is inflated on every click, using mInflater, which onCreate
                // assigns before initControl runs.
                MedalView mv = (MedalView) mInflater.inflate(ResourcesUtil.getLayout("gc_view_medal"), null);
                mv.setActivity(UserProfileActivity.this);
                mv.initView(true);
                mv.showAsDialog(UserProfileActivity.this);
            }
        });
    }

    /**
     * 获取当前用户的信息，并显示在ui中
     */
    private void initUserInfo() {
        // init receives the width and height declared in the layout params, read before any
        // measuring pass; a match_parent or wrap_content value would arrive as its negative
        // constant.
        mPbExperience = (CircularProgressBar) findViewById(ResourcesUtil.getId("gcPbExperience"));
        mPbExperience.init(mPbExperience.getLayoutParams().width, mPbExperience.getLayoutParams().height);
        mTvExperience = (TextView) findViewById(ResourcesUtil.getId("gcTvExperience"));
        mIcon = (ImageView) findViewById(ResourcesUtil.getId("gcIvUserIcon"));
        User.getUserIcon(this, mCurrentUser, mIcon);
        mTvName = (TextView) findViewById(ResourcesUtil.getId("gcTvUserName"));
        mTvName.setText(mCurrentUser.getName());
        TextView tvUserInfo = (TextView) findViewById(ResourcesUtil.getId("gcTvUserInfo"));
        tvUserInfo.setText(mCurrentUser.getRegion());
        mTvUserTitle = (TextView) findViewById(ResourcesUtil.getId("gcTvUserTitle"));
        TextView tvLevel = (TextView) findViewById(ResourcesUtil.getId("gcTvLevel"));
        // The level label keeps its layout text when the user has no level.
        if (!TextUtils.isEmpty(mCurrentUser.getLevel())) {
            tvLevel.setText(mCurrentUser.getLevel());
        }
        mTvNickName = (TextView) findViewById(ResourcesUtil.getId("gcTvNickName"));
        mTvNickName.setText(mCurrentUser.getName());
        mTvTitle = (TextView) findViewById(ResourcesUtil.getId("gcTvUserMedal"));

        // Title precedence: a non-empty "userTitle" intent extra wins, then the user's stored
        // title, then the "no title" string; the same text fills both title labels.
        String title;
        if (TextUtils.isEmpty(mUserTitle)) {
            if (TextUtils.isEmpty(mCurrentUser.getUserTitle())) {
                title = getString(ResourcesUtil.getString("gc_profile_no_title"));
            } else {
                title = mCurrentUser.getUserTitle();
            }
        } else {
            title = mUserTitle;
        }
        mTvTitle.setText(title);
        mTvUserTitle.setText(title);
        TextView tvLevel2 = (TextView) findViewById(ResourcesUtil.getId("gcTvUserLevel"));
        tvLevel2.setText(mCurrentUser.getLevel());
        TextView tvCity = (TextView) findViewById(ResourcesUtil.getId("gcTvUserCity"));
        tvCity.setText(mCurrentUser.getCity());
        TextView tvProvince = (TextView) findViewById(ResourcesUtil.getId("gcTvUserProvince"));
        tvProvince.setText(mCurrentUser.getProvince());

        mPbExperience.setProgress(mCurrentUser.getCurrentExp());
        mPbExperience.setMax(mCurrentUser.getLevelExp());
        // The percentage uses integer division: 37 of 150 gives 3700/150 = 24, shown as "24%".
        // With a max of 0 or less the division is skipped and the label keeps whatever text it
        // had.
        int percent = 0;
        if (mPbExperience.getMax() > 0) {
            percent = (mPbExperience.getProgress() * 100) / (mPbExperience.getMax());
            mTvExperience.setText(new StringBuilder(String.valueOf(percent)).append("%").toString());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourcesUtil.getLayout("gc_activity_profile_basicinfo"));
        Intent intent = getIntent();
        String title = null;
        if (intent != null) {
            title = intent.getStringExtra("title");
            // Stored before initControl so initUserInfo can prefer it over the user's own title;
            // when there is no intent, both this and the page header stay unset.
            mUserTitle = intent.getStringExtra("userTitle");
            initTitle(title);
        }
        // Assigned here because the title button's click handler inflates the medal view with it.
        mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        initControl();
    }

    @Override
    protected void onUIResetedWhenLandscape() {
        // initControl runs again below and rebinds every view and listener, so the nickname draft
        // is read before it and written back after it.
        super.onUIResetedWhenLandscape();
        // 先保存控件中的数据
        String preNewName = mEdtChange.getText().toString();
        // 关闭软键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEdtChange.getWindowToken(), 0);
        // 重新初始化ui
        initControl();
        // 重新设置原来控件中的数据
        mEdtChange.setText(preNewName);
    }

    @Override
    protected void onUIResetedWhenPortrait() {
        super.onUIResetedWhenPortrait();
    }

    /**
     * Sets both title labels to the same text, as initUserInfo does; it relies on initUserInfo
     * having already assigned mTvTitle and mTvUserTitle.
     */
    public void updateUserTitle(String title) {
        mTvTitle.setText(title);
        mTvUserTitle.setText(title);
    }
}
