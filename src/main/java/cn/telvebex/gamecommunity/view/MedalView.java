/*
 * Loads a medal list through Achievement.getUserMedals with a null first argument, keeps every
 * medal in mMedals and the unlocked ones in mUnLockMedals, and saves each medal to the local
 * database. initView chooses which list the adapter shows and what a tap does. In own-medal mode
 * it shows unlocked medals, and a tap makes that medal's title the user's title. Otherwise it
 * shows all medals, and a tap opens MedalPlayerActivity for that medal. refresh refetches every
 * time; fetchData empties both lists first and does nothing while a request is pending.
 */
package cn.telvebex.gamecommunity.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.telvebex.gamecommunity.activity.MedalPlayerActivity;
import cn.telvebex.gamecommunity.activity.UserProfileActivity;
import cn.telvebex.gamecommunity.adapter.MedalListAdapter;
import cn.telvebex.gamecommunity.api.GameCommunityMain;
import cn.telvebex.gamecommunity.db.DBHelper;
import cn.telvebex.gamecommunity.resource.Achievement;
import cn.telvebex.gamecommunity.resource.CurrentUser;
import cn.telvebex.gamecommunity.resource.User;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.Util;

import java.util.ArrayList;
import java.util.List;

public class MedalView extends BaseView {

    /**
     * Read from GameCommunityMain in each constructor; a successful title change writes the new
     * title into it.
     */
    CurrentUser mCurrentUser;
    List mMedals = new ArrayList();
    /**
     * Subset of mMedals holding only unlocked medals, filled in the same success callback; the
     * adapter shows this list in own-medal mode.
     */
    List mUnLockMedals = new ArrayList();
    private ListView mLvMedals; // 奖牌列表视图
    MedalListAdapter mAdapterMedal; // 奖牌列表适配器
    boolean mIsFetchingData = false;  // 判断奖牌是否已经加载新的数据的标识
    /**
     * Set only by showAsDialog and null otherwise, which is why the title callback checks it
     * before dismissing.
     */
    AlertDialog mDialog;

    public MedalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCurrentUser = GameCommunityMain.getInstance().getCurrentUser();
    }

    public MedalView(Context context) {
        super(context);
        mCurrentUser = GameCommunityMain.getInstance().getCurrentUser();
    }

    @Override
    public void refresh() {
        fetchData();
    }

    // 加载当前用户的奖牌列表
    private void getMyMedals() {
        mIsFetchingData = true;
        Achievement.getUserMedals(null, new Achievement.ListCallback() {

            // Both lists are appended to rather than cleared here, so they rely on fetchData
            // having emptied them: 5 medals with 2 unlocked leave mMedals at 5 and mUnLockMedals
            // at 2.
            public void onSuccess(List achievements) {
                mIsFetchingData = false;
                for (Object item : achievements) {
                    Achievement ach = (Achievement)item;
                    if (ach.isUnlocked()) {
                        mUnLockMedals.add(ach);
                    }
                }
                // Saving runs before the medals are added to mMedals, and saveMedals sets the type
                // to 1 on the same objects the list then shows.
                saveMedals(achievements);
                mMedals.addAll(achievements);
                mAdapterMedal.setShowHeader(true);
                mAdapterMedal.notifyDataSetChanged();
            }

            public void onFailure(String msg) {
                mIsFetchingData = false;
                Util.showMessage(mActivity, msg);
                mAdapterMedal.setShowHeader(true);
                mAdapterMedal.notifyDataChanged(true);
            }
        });
    }
    
    /**
     * Installs the own-medal tap handler: it shows a progress dialog, sends the medal's
     * achievement id to User.setTitle, and closes the progress dialog in both outcomes.
     */
    private void updateUserTitle() {
        mLvMedals.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                final Achievement achievement = (Achievement)parent.getItemAtPosition(position);
                if (achievement != null) {
                    mActivity.showProgressDialog(ResourcesUtil.getString("gc_processing"));
                    User.setTitle(achievement.getAchievementId(), new User.SetTitleCallback() {

                        @Override
                        public void onSuccess(String msg) {
                            Util.showMessage(mContext, msg); 
                            mActivity.closeProgressDialog();
                            if (mDialog != null && mDialog.isShowing()) {
                                mDialog.dismiss();
                            }
                            // The user's title is changed locally, and also on screen when the
                            // host is UserProfileActivity, only after setTitle reports success.
                            mCurrentUser.setUserTitle(achievement.getTitle());
                            if (mActivity instanceof UserProfileActivity) {
                                UserProfileActivity userActivity = (UserProfileActivity)mActivity;
                                userActivity.updateUserTitle(achievement.getTitle());
                            }
                        }

                        @Override
                        public void onFailure(String msg) {
                            mActivity.closeProgressDialog();
                            Util.showMessage(mContext, msg); 
                        }

                    });
                }
            }
        });
    }

    /**
     * Installs the tap handler for the all-medals mode; a ListView keeps one item-click listener,
     * so this replaces any handler set before.
     */
    private void viewPlayersMedals() {
        mLvMedals.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                Achievement achievement = (Achievement)parent.getItemAtPosition(position);
                if (achievement != null) {
                    Intent intent = new Intent(mActivity, MedalPlayerActivity.class);
                    intent.putExtra("achievementId", achievement.getAchievementId());
                    mActivity.startActivity(intent);
                }
            }
        });
    }

    @Override
    public void fetchData() {

        // 如果已经去请求新的奖牌数据时不进行任何操作
        if (mIsFetchingData) {
            return;
        }

        // 清除内存中数据
        mMedals.clear();
        mUnLockMedals.clear();

        mAdapterMedal.setShowHeader(false);
        mAdapterMedal.notifyDataSetChanged();

        getMyMedals();
    }

    /**
     * The view itself becomes the dialog's content; the dialog can be cancelled and is kept in
     * mDialog so a title change can close it.
     */
    public void showAsDialog(Context context) {
        // 显示为一个带标题的对话框
        mDialog = new AlertDialog.Builder(context).setTitle(ResourcesUtil.getString("gc_medal_mine")).setView(this)
                .setCancelable(true).create();
        mDialog.show();
    }

    @Override
    public void release() {
        mMedals.clear();
        mAdapterMedal.release();
    }

    /**
     * Each medal is given type 1 before saveAchievement, and DBHelper is fetched again on every
     * pass.
     */
    public void saveMedals(List medals) {
        for (Object item : medals) {
            Achievement m = (Achievement)item;
            m.setType(1);
            DBHelper.getHelper(mActivity).saveAchievement(m);
        }

    }

    /**
     * Defaults to the all-medals list with the tap that opens the player screen.
     */
    public void initView() {
        initView(false);
    }

    public void initView(boolean isOwnMedal) {
        // 奖牌列表视图
        mLvMedals = (ListView)findViewById(ResourcesUtil.getId("gcLvMedals"));
        // 显示列表的数据和控制视图
        mAdapterMedal = new MedalListAdapter(mActivity);

        // The list, the unlocked flag and the tap handler go together: the unlocked list with the
        // title handler, and the full list with the player-screen handler.
        if (isOwnMedal) {
            mAdapterMedal.setItems(mUnLockMedals);
            mAdapterMedal.setIsShowUnlocked(true);
            mLvMedals.setAdapter(mAdapterMedal);
            updateUserTitle();
        } else {
            mAdapterMedal.setItems(mMedals);
            mAdapterMedal.setIsShowUnlocked(false);
            mLvMedals.setAdapter(mAdapterMedal);
            viewPlayersMedals();
        }
        // refresh runs last because fetchData uses mAdapterMedal, which is created just above.
        refresh();
    }

}
