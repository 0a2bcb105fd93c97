/*
 * Runs a community screen with three pages (interaction, user centre, game) held in a FlipLayout
 * and switched by flinging, by the bottom menu bar or by a popup grid of modules. Each module key
 * maps to a view that getMainContentView builds on first use and caches in sStateView, while
 * mCurrentViewKey remembers which key each page shows. changeView routes a key to its parent page,
 * swaps that page's container content and flips to it. onCreate has to run initControl and
 * initPopup before initData, because initData may reach changeView, which uses the popup and menu
 * bar. On resume, offline records are replayed on a background thread, and onStop turns offline
 * saving back on.
 */
package cn.telvebex.gamecommunity.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import cn.telvebex.gamecommunity.adapter.PopupGridViewAdapter;
import cn.telvebex.gamecommunity.api.GameCommunityMain;
import cn.telvebex.gamecommunity.db.DBHelper;
import cn.telvebex.gamecommunity.resource.Category;
import cn.telvebex.gamecommunity.resource.Challenge;
import cn.telvebex.gamecommunity.resource.LeaderboardCategory;
import cn.telvebex.gamecommunity.resource.Module;
import cn.telvebex.gamecommunity.resource.PendingData;
import cn.telvebex.gamecommunity.utility.Const;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.Util;
import cn.telvebex.gamecommunity.view.AchievementView;
import cn.telvebex.gamecommunity.view.AdvertisementView;
import cn.telvebex.gamecommunity.view.BaseView;
import cn.telvebex.gamecommunity.view.ChallengeView;
import cn.telvebex.gamecommunity.view.DynamicView;
import cn.telvebex.gamecommunity.view.FlipLayout;
import cn.telvebex.gamecommunity.view.FuncMenuView;
import cn.telvebex.gamecommunity.view.GameListView;
import cn.telvebex.gamecommunity.view.LeaderboardView;
import cn.telvebex.gamecommunity.view.MasterView;
import cn.telvebex.gamecommunity.view.MedalView;
import cn.telvebex.gamecommunity.view.MessageView;
import cn.telvebex.gamecommunity.view.ProfileView;
import cn.telvebex.gamecommunity.view.ScoreView;
import cn.telvebex.gamecommunity.view.ShareCategoryView;
import cn.telvebex.gamecommunity.view.TopicView;
import cn.telvebex.gamecommunity.view.UserFriendView;
import cn.telvebex.gamecommunity.view.UserGameView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class CommunityActivity extends BaseActivity
{
    // 模块的容器
    private LinearLayout mMainContentInteraction, mMainContentUser, mMainContentGame;
    // 详情界面的弹出菜单
    private PopupWindow mPopupWindow;
    // 详情界面左右滑动的切换布局
    private FlipLayout mFliperLayout;
    // 底部菜单
    FuncMenuView mMenuBarView;
    // 广告
    AdvertisementView mViewAd;
    /**
     * Drives the periodic ad refresh started in initADView and is cancelled in onDestroy.
     */
    private Timer mTimerFetchAd;
    // 底部布局
    private LinearLayout mBottomLayout;
    // 布局文件的加载器
    private LayoutInflater mInflater;
    // 模块列表的适配器
    private PopupGridViewAdapter mAdapter;

    /**
     * Module list for the popup grid, reloaded from the database for the page being shown.
     */
    private List mModules;
    /**
     * Counts consecutive presses on the same page's menu button, and an odd count opens the popup;
     * changing page, dismissing through a key or changeView, or a touch outside the three menu
     * columns resets it.
     */
    private int mButtonClickCount = 0;
    /**
     * Holds the page whose menu button was pressed last, or the page shown before the latest
     * changeView call.
     */
    private int mLastScreen = 0;
    // 当前界面的编号，0代表互动,1代表个人中心,2代表游戏
    int mCurrentScreen = 0;

    // 当前默认打开的页面
    private String mDefaultFunctionKey = "USERDYNAMIC";

    /**
     * Static cache from module key to its built view, shared by every instance of this activity
     * and emptied only in release.
     */
    public static HashMap sStateView = new HashMap();
    // 记录当前Map中保存的View，0代表互动,1代表个人中心,2代表游戏
    private Map mCurrentViewKey = new HashMap();
    // 游戏的分类
    public static HashMap<String, Category> sCategory = new HashMap<String, Category>();

    // 排行榜的分类列表
    private List mCategories = new ArrayList();

    // 弹出框距底部的偏移
    private int mPopupWindowTop = 0;

    // 修改底部popup窗口的显示内容
    private void changePopupView(int screen)
    {
        // Page index maps to a module group: 0 is INTERACTION, 1 is USERHOME and 2 is STROLL.
        if (screen == 0)// 互动
        {
            mModules = DBHelper.getHelper(CommunityActivity.this).getModules("INTERACTION");
        }
        else if (screen == 1)// 用户界面
        {
            mModules = DBHelper.getHelper(CommunityActivity.this).getModules("USERHOME");
        }
        else if (screen == 2)// 游戏界面
        {
            mModules = DBHelper.getHelper(CommunityActivity.this).getModules("STROLL");
        }
        else
        {
            // Any other index leaves the adapter and its items unchanged.
            return;
        }
        // The adapter gets the new list, and the notify call makes the grid redraw it.
        mAdapter.setItems(mModules);
        mAdapter.notifyDataSetChanged();
    }

    // 修改各个模板的显示图层，实现类似懒加载的功能
    final void changeRootView(int screen)
    {
        // Called on each fling; a page's first view is built only while its container is still
        // empty, otherwise the title is restored from the view cached under that page's current
        // key.
        switch (screen)
        {
            case 0:
                if (mMainContentInteraction.getChildCount() == 0)
                {
                    mCurrentViewKey.put(0, "USERDYNAMIC");
                    mMainContentInteraction.addView(getMainContentView("USERDYNAMIC"));
                }
                else
                {
                    // This lookup depends on mCurrentViewKey having an entry for every page whose
                    // container holds a child, which initData, changeView and the branches above
                    // maintain.
                    setTitleText(((BaseView) sStateView.get(mCurrentViewKey.get(screen))).getTitleText());
                }
                break;
            case 1:
                if (mMainContentUser.getChildCount() == 0)
                {
                    mCurrentViewKey.put(1, "FRIEND");
                    mMainContentUser.addView(getMainContentView("FRIEND"));
                }
                else
                {
                    setTitleText(((BaseView) sStateView.get(mCurrentViewKey.get(screen))).getTitleText());
                }
                break;
            case 2:
                if (mMainContentGame.getChildCount() == 0)
                {
                    // The game page opens the first module in database order whose show order is
                    // at most 1, so for show orders 3, 1, 2 the second module is picked; if none
                    // qualifies the container stays empty.
                    mModules = DBHelper.getHelper(this).getModules("STROLL");
                    for (Iterator iterator = mModules.iterator(); iterator.hasNext();)
                    {
                        Module module = (Module) iterator.next();
                        if (module.getShowOrder() <= 1)
                        {
                            mCurrentViewKey.put(2, module.getKey());
                            mMainContentGame.addView(getMainContentView(module.getKey()));
                            break;
                        }
                    }
                }
                else
                {
                    setTitleText(((BaseView) sStateView.get(mCurrentViewKey.get(screen))).getTitleText());
                }
                break;
        }
    }

    // 提交离线保存的数据
    private void commitPendingDatas()
    {
        // Nothing is started when the database has no pending records.
        final List pendingDatas = DBHelper.getHelper(CommunityActivity.this).getPendingDatas();
        if (pendingDatas == null || pendingDatas.isEmpty())
        {
            return;
        }
        // The rows are deleted before the thread starts, so a later onResume will not submit the
        // same records again.
        DBHelper.getHelper(CommunityActivity.this).deletePendingDatas();
        new Thread()
        {
            public void run()
            {
                try
                {
                    // Clears the flag that onStop sets, before the stored records are replayed.
                    GameCommunityMain.getInstance().setNeedSavePendingData(false);
                    for (Iterator iterator = pendingDatas.iterator(); iterator.hasNext();)
                    {
                        PendingData pendingData = (PendingData) iterator.next();
                        // Records without a game id or a user id are skipped.
                        if (TextUtils.isEmpty(pendingData.getGameId()) || TextUtils.isEmpty(pendingData.getUserId()))
                        {
                            continue;
                        }
                        // An achievement id takes priority, then a challenge id; a record with
                        // neither is sent as a leaderboard score.
                        if (!TextUtils.isEmpty(pendingData.getAchievementId()))
                        {
                            GameCommunityMain.getInstance().openAchievement(pendingData.getAchievementId());
                        }
                        else if (!TextUtils.isEmpty(pendingData.getChallengeId()))
                        {
                            // Long.valueOf throws on a non-numeric value, and the catch below then
                            // ends the loop, so the remaining records are not sent.
                            Challenge.submitScore(pendingData.getChallengeId(), pendingData.getGameCrossId(),
                                    Long.valueOf(pendingData.getValue()), null);
                        }
                        else
                        {
                            GameCommunityMain.getInstance().commitScore(pendingData.getLeaderboardId(),
                                    Long.valueOf(pendingData.getValue()), null);
                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    // 获取排行榜的游戏列表
    private void getLeaderboardCategory()
    {
        // Categories already in the list are shown at once; otherwise they are fetched behind a
        // progress dialog.
        if (!getCategories().isEmpty())
        {
            changeView("LEADERBOARD_CATEGORY");
        }
        else
        {
            showProgressDialog();
            LeaderboardCategory.getLeaderboards(new LeaderboardCategory.LeaderboardCallback()
            {
                public void onSuccess(List result)
                {
                    closeProgressDialog();
                    if (result == null || result.isEmpty())
                    {
                        // An empty or null result goes straight to the score list, since there is
                        // no category to choose.
                        changeView("LEADERBOARD_SCORE");
                    }
                    else
                    {
                        // Filling the list before changeView matters, because the category view is
                        // built from getCategories().
                        getCategories().addAll(result);
                        changeView("LEADERBOARD_CATEGORY");
                    }
                }

                public void onFailure(String error)
                {
                    closeProgressDialog();
                    // On failure only the error is shown, and the current view stays as it was.
                    Util.showMessage(CommunityActivity.this, error);
                }
            });

        }
    }

    /**
     * Builds the view for a module key: each branch inflates its layout, gives the view this
     * activity, initialises it and sets its title. An unknown key returns null and nothing is
     * cached.
     */
    private View getMainContentView(String key)
    {
        View ret = null;
        if ("USERDYNAMIC".equals(key))// 动态
        {
            DynamicView viewDynamic = (DynamicView) mInflater.inflate(ResourcesUtil.getLayout("gc_view_dynamic"), null);
            viewDynamic.setActivity(CommunityActivity.this);
            viewDynamic.initView();
            viewDynamic.setTitleText(getString(ResourcesUtil.getString("gc_title_itr_dynamic")));
            ret = viewDynamic;
        }
        else if ("GAMECIRCLE".equals(key))// 游戏圈
        {
            TopicView viewTopic = (TopicView) mInflater.inflate(ResourcesUtil.getLayout("gc_view_topic"), null);
            viewTopic.setActivity(CommunityActivity.this);
            viewTopic.initView();
            viewTopic.setTitleText(getString(ResourcesUtil.getString("gc_title_itr_topic")));
            ret = viewTopic;
        }
        else if ("ACHIEVEMENT".equals(key))// 成就
        {
            AchievementView viewAchievement = (AchievementView) mInflater
                    .inflate(ResourcesUtil.getLayout("gc_view_achievement"), null);
            viewAchievement.setActivity(CommunityActivity.this);
            viewAchievement.initView();
            viewAchievement.setTitleText(getString(ResourcesUtil.getString("gc_title_itr_achievement")));
            ret = viewAchievement;
        }
        else if ("CHALLENGER".equals(key))// 世界挑战
        {
            ChallengeView viewChallenge = (ChallengeView) mInflater.inflate(ResourcesUtil.getLayout("gc_view_challenge"),
                    null);
            viewChallenge.setActivity(CommunityActivity.this);
            viewChallenge.initView();
            viewChallenge.setTitleText(getString(ResourcesUtil.getString("gc_title_itr_challenge")));
            ret = viewChallenge;
        }
        else if ("LEADERBOARD_CATEGORY".equals(key))// 排行榜分类列表
        {
            LeaderboardView viewLeaderboard = (LeaderboardView) mInflater.inflate(
                    ResourcesUtil.getLayout("gc_view_leaderboard"), null);
            viewLeaderboard.setActivity(CommunityActivity.this);
            viewLeaderboard.initView(getCategories());
            viewLeaderboard.setTitleText(getString(ResourcesUtil.getString("gc_title_itr_leaderboard")));
            ret = viewLeaderboard;
        }
        else if ("LEADERBOARD_SCORE".equals(key))// 排行榜列表
        {
            ScoreView viewScore = (ScoreView) mInflater.inflate(ResourcesUtil.getLayout("gc_view_score"), null);
            viewScore.setActivity(CommunityActivity.this);
            viewScore.initView();
            viewScore.setTitleText(getString(ResourcesUtil.getString("gc_title_itr_leaderboard")));
            ret = viewScore;
        }
        else if ("MESSAGE".equals(key))// 消息
        {
            MessageView viewMessage = (MessageView) mInflater.inflate(ResourcesUtil.getLayout("gc_view_message"), null);
            viewMessage.setActivity(CommunityActivity.this);
            viewMessage.initView();
            viewMessage.setTitleText(getString(ResourcesUtil.getString("gc_title_user_message")));
            ret = viewMessage;
        }
        else if ("USERGAME".equals(key))// 游戏
        {
            UserGameView viewUserGame = (UserGameView) mInflater.inflate(ResourcesUtil.getLayout("gc_view_user_game"), null);
            viewUserGame.setActivity(CommunityActivity.this);
            viewUserGame.initView();
            viewUserGame.setTitleText(getString(ResourcesUtil.getString("gc_title_user_game")));
            ret = viewUserGame;
        }
        else if ("FRIEND".equals(key))// 好友
        {
            UserFriendView viewFriend = (UserFriendView) mInflater
                    .inflate(ResourcesUtil.getLayout("gc_view_user_friend"), null);
            viewFriend.setActivity(CommunityActivity.this);
            viewFriend.initView();
            viewFriend.setTitleText(getString(ResourcesUtil.getString("gc_title_user_friend")));
            ret = viewFriend;
        }
        else if ("GAMEMASTER".equals(key))// 大神
        {
            MasterView viewMaster = (MasterView) mInflater.inflate(ResourcesUtil.getLayout("gc_view_master"), null);
            viewMaster.setActivity(CommunityActivity.this);
            viewMaster.initView();
            viewMaster.setTitleText(getString(ResourcesUtil.getString("gc_title_user_master")));
            ret = viewMaster;
        }
        else if ("USERMEDAL".equals(key))// 勋章
        {
            MedalView viewMedal = (MedalView) mInflater.inflate(ResourcesUtil.getLayout("gc_view_medal"), null);
            viewMedal.setActivity(CommunityActivity.this);
            viewMedal.initView();
            viewMedal.setTitleText(getString(ResourcesUtil.getString("gc_title_user_medal")));
            ret = viewMedal;
        }
        else if ("USERACCOUNT".equals(key))// 用户资料
        {
            ProfileView viewProfile = (ProfileView) mInflater.inflate(ResourcesUtil.getLayout("gc_view_profile"), null);
            viewProfile.setActivity(CommunityActivity.this);
            viewProfile.initView();
            viewProfile.setTitleText(getString(ResourcesUtil.getString("gc_title_user_profile")));
            ret = viewProfile;
        }
        else if ("GAMEBRAND".equals(key))// 品牌
        {
            GameListView viewBrand = (GameListView) mInflater.inflate(ResourcesUtil.getLayout("gc_view_game_list"), null);
            viewBrand.setActivity(CommunityActivity.this);
            // The game-list keys all share one layout and view class and differ only in the
            // integer passed to initView.
            viewBrand.initView(4);
            viewBrand.setTitleText(getString(ResourcesUtil.getString("gc_title_game_brand")));
            ret = viewBrand;
        }
        else if ("FRIENDGAME".equals(key))// 好友
        {
            GameListView viewFriend = (GameListView) mInflater.inflate(ResourcesUtil.getLayout("gc_view_game_list"), null);
            viewFriend.setActivity(CommunityActivity.this);
            viewFriend.initView(2);
            viewFriend.setTitleText(getString(ResourcesUtil.getString("gc_title_game_friend")));
            ret = viewFriend;
        }
        else if ("GUESSUSERLOVE".equals(key))// 猜你喜欢
        {
            GameListView viewGuess = (GameListView) mInflater.inflate(ResourcesUtil.getLayout("gc_view_game_list"), null);
            viewGuess.setActivity(CommunityActivity.this);
            viewGuess.initView(6);
            viewGuess.setTitleText(getString(ResourcesUtil.getString("gc_title_game_guess")));
            ret = viewGuess;
        }
        else if ("USERLOVE".equals(key))// 我的最爱
        {
            GameListView viewLovest = (GameListView) mInflater.inflate(ResourcesUtil.getLayout("gc_view_game_list"), null);
            viewLovest.setActivity(CommunityActivity.this);
            viewLovest.initView(3);
            viewLovest.setTitleText(getString(ResourcesUtil.getString("gc_title_game_lovest")));
            ret = viewLovest;
        }
        else if ("NEWGAME".equals(key))// 最新游戏
        {
            GameListView viewNew = (GameListView) mInflater.inflate(ResourcesUtil.getLayout("gc_view_game_list"), null);
            viewNew.setActivity(CommunityActivity.this);
            viewNew.initView(5);
            viewNew.setTitleText(getString(ResourcesUtil.getString("gc_title_game_newest")));
            ret = viewNew;
        }
        else if ("GAMERECOMMEND".equals(key))// 精选游戏
        {
            GameListView viewRecommend = (GameListView) mInflater.inflate(ResourcesUtil.getLayout("gc_view_game_list"), null);
            viewRecommend.setActivity(CommunityActivity.this);
            viewRecommend.initView(7);
            viewRecommend.setTitleText(getString(ResourcesUtil.getString("gc_title_game_typical")));
            ret = viewRecommend;
        }
        // A built view fills its container, becomes the activity title and replaces any view
        // cached under the same key.
        if (ret != null)
        {
            ret.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
            setTitleText(((BaseView) ret).getTitleText());
            sStateView.put(key, ret);
        }
        return ret;
    }

    // 初始化游戏的分类
    private void initCategory()
    {
        // Top-level categories (parent id "0") are stored under their own key, and each child
        // under its parent's key followed by its own, so a parent "A" with child "B" is stored as
        // "AB".
        sCategory.clear();
        List categories = DBHelper.getHelper(this).getCategories();
        for (Iterator iterator = categories.iterator(); iterator.hasNext();)
        {
            Category category = (Category) iterator.next();
            if ("0".equals(category.getParentId()))
            {
                sCategory.put(category.getKey(), category);
                continue;
            }
            // Scans the whole list for the parent, so a child whose parent id matches no category
            // is left out of the map.
            for (Iterator iterator2 = categories.iterator(); iterator2.hasNext();)
            {
                Category category2 = (Category) iterator2.next();
                if (category2.getCategoryId().equals(category.getParentId()))
                    sCategory.put((new StringBuilder(String.valueOf(category2.getKey())))
                            .append(category.getKey()).toString(), category);
            }

        }

    }

    // 初始化控件，实现布局加载
    private void initControl()
    {
        // Also called again from onUIResetedWhenLandscape, so the containers are looked up anew
        // and a fresh menu bar is added.
        mMainContentInteraction = (LinearLayout) findViewById(ResourcesUtil.getId("gcLnlMainInteraction"));
        mMainContentUser = (LinearLayout) findViewById(ResourcesUtil.getId("gcLnlMainPersonal"));
        mMainContentGame = (LinearLayout) findViewById(ResourcesUtil.getId("gcLnlMainGame"));
        mFliperLayout = (FlipLayout) findViewById(ResourcesUtil.getId("gcFlipLayoutMain"));
        // A fling keeps mCurrentScreen, the menu highlight and the lazy page content in step with
        // the swipe.
        mFliperLayout.setOnFlingChangedListener(new FlipLayout.OnFlingChangedListener()
        {
            @Override
            public void onFlingChanged(View view, int toScreen)
            {
                mCurrentScreen = toScreen;
                mMenuBarView.changeBackground(toScreen);
                changeRootView(toScreen);
            }
        });
        mMenuBarView = (FuncMenuView) mInflater.inflate(ResourcesUtil.getLayout("gc_view_func_menu"), null);
        mMenuBarView.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        mMenuBarView.initView();
        mMenuBarView.setFlipLayout(mFliperLayout);
        // The menu bar sends message 0 with the page index in arg1 when one of its buttons is
        // pressed.
        mMenuBarView.setHandler(new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                if (msg.what == 0)
                {
                    int messageInt = msg.arg1;
                    popupWindow(messageInt);
                }
            }
        });
        mBottomLayout = (LinearLayout) findViewById(ResourcesUtil.getId("gcLnlFuncMenu"));
        mBottomLayout.addView(mMenuBarView);
    }

    // 初始化界面数据
    private void initData()
    {
        // A LEADERBOARD default goes through the category fetch, which ends in changeView; any
        // other key goes straight into the interaction page, recorded as page 0's key.
        if ("LEADERBOARD".equals(mDefaultFunctionKey))
        {
            getLeaderboardCategory();
        }
        else
        {
            mMainContentInteraction.addView(getMainContentView(mDefaultFunctionKey));
            mCurrentViewKey.put(0, mDefaultFunctionKey);
        }
        // The flip to page 0 comes after the view above is added.
        mFliperLayout.setToScreen(0);
    }

    // 初始化弹出框
    private void initPopup()
    {
        View popupView = mInflater.inflate(ResourcesUtil.getLayout("gc_popup_menu"), null);
        GridView modulesView = (GridView) popupView.findViewById(ResourcesUtil.getId("gcGvMenus"));
        mAdapter = new PopupGridViewAdapter(this);
        mAdapter.setItems(mModules);
        mAdapter.setActivity(CommunityActivity.this);
        modulesView.setAdapter(mAdapter);

        // The popup is made non-focusable after construction, so the MENU and BACK keys still
        // reach onKeyDown, which closes it.
        mPopupWindow = new PopupWindow(popupView, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(false);
        mPopupWindow.setClippingEnabled(false);
        // A background drawable is needed for touches outside the popup to dismiss it.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));

        // Returning false hands every touch on to the popup's normal handling.
        mPopupWindow.setTouchInterceptor(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                return false;
            }
        });

        // Dismissing the popup undoes the highlight set by popupWindow and restores the current
        // page's highlight.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
        {
            @Override
            public void onDismiss()
            {
                mMenuBarView.changeBackground(mCurrentScreen);
            }
        });

        // The popup's offset from the bottom is the menu bar height, so it sits just above the
        // bar.
        mPopupWindowTop = getResources().getDimensionPixelSize((ResourcesUtil.getDimen("gc_bottom_menu_bar_view_height")));
    }

    // 显示弹出框
    final void popupWindow(int screen)
    {
        // The popup toggles on repeated presses: pressing page 1 gives a count of 1 and shows it;
        // pressing page 1 again touches outside the popup, which dismisses it, and gives 2, so it
        // is not reopened; pressing page 2 next resets the count and shows it.
        changePopupView(screen);
        if (mLastScreen != screen)
        {
            mButtonClickCount = 0;
        }
        ++mButtonClickCount;
        if (mButtonClickCount % 2 == 1)
        {
            mPopupWindow.showAtLocation(mMenuBarView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, mPopupWindowTop);
            mMenuBarView.changeBackground(screen);
        }
        mLastScreen = screen;
    }

    /**
     * Opens the view for a module key on its parent page, closing the popup first.
     */
    public void changeView(String key)
    {
        if (mPopupWindow.isShowing())
        {
            mPopupWindow.dismiss();
            mButtonClickCount = 0;
        }
        // Sharing opens as a dialog and leaves pages and keys unchanged.
        if ("GAMESHARE".equals(key))
        {
            ShareCategoryView shareGame = new ShareCategoryView(this);
            shareGame.initView();
            shareGame.initData(getCurrentGameId());
            shareGame.showAsDialog(this);
            return;
        }
        else if ("LEADERBOARD".equals(key))
        {
            // Leaderboards go through the category fetch, which calls back here with
            // LEADERBOARD_CATEGORY or LEADERBOARD_SCORE.
            getLeaderboardCategory();
            return;
        }
        // The parent module picks the page: USERHOME is 1, any other non-null module except
        // INTERACTION is 2, and null or INTERACTION is 0.
        Module module = DBHelper.getHelper(this).getParentModule(key);
        // A cached view is refreshed and reused, and a missing one is built and cached.
        BaseView view = (BaseView) sStateView.get(key);
        if (view == null)
        {
            view = (BaseView) getMainContentView(key);
        }
        else
        {
            view.refresh();
        }
        setTitleText(view.getTitleText());

        // The page shown before the switch is kept for the flip decision and the release check
        // below.
        mLastScreen = mCurrentScreen;

        if (module != null && !"INTERACTION".equals(module.getKey()))
        {
            if ("USERHOME".equals(module.getKey()))
            {
                mCurrentScreen = 1;
                mMainContentUser.removeAllViews();
                mMainContentUser.addView(view);
            }
            else
            {
                mCurrentScreen = 2;
                mMainContentGame.removeAllViews();
                mMainContentGame.addView(view);
            }
        }
        else
        {
            mCurrentScreen = 0;
            mMainContentInteraction.removeAllViews();
            mMainContentInteraction.addView(view);
        }
        // The previous key is read before it is overwritten, so the view it replaces can be found.
        String previousKey = (String) mCurrentViewKey.get(mCurrentScreen);
        // The FlipLayout moves only when the target page differs from the current one.
        if (mLastScreen != mCurrentScreen)
        {
            mCurrentViewKey.put(mCurrentScreen, key);
            mFliperLayout.setToScreen(mCurrentScreen);
        }
        else
        {
            mCurrentViewKey.put(mCurrentScreen, key);
        }
        // The old view is released only when a different key replaces it on the same page, since
        // views on other pages stay in their containers.
        BaseView v = (BaseView) sStateView.get(previousKey);
        if (v != null && !"GAMESHARE".equals(key) && mLastScreen == mCurrentScreen && !key.equals(previousKey))
        {
            v.release();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        // The width is split into three equal columns using integer division; for a width of 720
        // they are 240 wide, and a touch at exactly x = 240 falls in no column and resets the
        // press count.
        int divColumn = mScreenWidth / 3;
        for (int I = 0; I < 3; I++)
        {
            if (ev.getX() > (divColumn * I) && ev.getX() < (divColumn * (I + 1)))
                return super.dispatchTouchEvent(ev);

        }
        mButtonClickCount = 0;
        return super.dispatchTouchEvent(ev);
    }

    public void fetchData()
    {
        // Forwards the fetch to the view shown on the current page, if one is cached.
        String viewKey = (String) mCurrentViewKey.get(mCurrentScreen);
        if (sStateView.get(viewKey) != null)
            ((BaseView) sStateView.get(viewKey)).fetchData();
    }

    public List getCategories()
    {
        return mCategories;
    }

    public void initADView()
    {
        // Inflates the ad view and adds it to its slot, then sets up the polling below.
        mViewAd = (AdvertisementView) mInflater.inflate(ResourcesUtil.getLayout("gc_view_advertisement"), null, true);
        mTimerFetchAd = new Timer();
        mViewAd.initView();
        LinearLayout layout = (LinearLayout) findViewById(ResourcesUtil.getId("gcLnlAdvertisement"));
        layout.addView(mViewAd);
        // The task runs on the Timer's own thread, first after 3000 ms and then every 120000 ms,
        // until onDestroy cancels it.
        mTimerFetchAd.schedule(new TimerTask()
        {

            @Override
            public void run()
            {
                mViewAd.getAdvertisementList();
            }
        }, 3000, 120000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Result code 10 and the two Const codes refresh the view on the current page, and any
        // other result is ignored.
        if (resultCode == 10 || resultCode == Const.RESULT_CODE_TOPICAL_RELEASE || resultCode == Const.RESULT_CODE_MESSAGE_DETAIL_DELETE)
        {
            String viewKey = (String) mCurrentViewKey.get(mCurrentScreen);
            if (sStateView.get(viewKey) != null)
            {
                ((BaseView) sStateView.get(viewKey)).refresh();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout has to be set before any findViewById, and the inflater before initControl.
        setContentView(ResourcesUtil.getLayout("gc_activity_community_main"));
        mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        initTitle(null);
        if (getIntent() != null)
        {
            // The intent extra picks the first module, and a missing or empty value falls back to
            // USERDYNAMIC.
            mDefaultFunctionKey = getIntent().getStringExtra("DefaultFunctionKey");
            mDefaultFunctionKey = TextUtils.isEmpty(mDefaultFunctionKey) ? "USERDYNAMIC" : mDefaultFunctionKey;
        }
        initCategory();
        initControl();
        initPopup();
        initADView();
        initData();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // The timer is cancelled before the ad view is closed, so no more scheduled fetches reach
        // it.
        if (mTimerFetchAd != null)
        {
            mTimerFetchAd.cancel();
            mTimerFetchAd = null;
        }
        if (mViewAd != null)
        {
            mViewAd.close();
            mViewAd = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean result = false;
        switch (keyCode)
        {
            // MENU toggles the popup for the current page.
            case KeyEvent.KEYCODE_MENU:
                if (mPopupWindow.isShowing())
                {
                    mPopupWindow.dismiss();
                    mButtonClickCount = 0;
                }
                else
                {
                    popupWindow(mCurrentScreen);
                }
                result = true;
                break;

            case KeyEvent.KEYCODE_BACK:
                // BACK closes an open popup first, and only exits through BaseActivity when none
                // is showing; both keys are always consumed.
                if (mPopupWindow.isShowing())
                {
                    mPopupWindow.dismiss();
                    mButtonClickCount = 0;
                    result = true;
                }
                else
                {
                    BaseActivity.exit();
                    result = true;
                }
                break;

            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }

        return result;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The current page's view is resumed and refreshed before stored offline records are
        // replayed.
        String viewKey = (String) mCurrentViewKey.get(mCurrentScreen);
        BaseView v = (BaseView) sStateView.get(viewKey);
        if (v != null)
        {
            v.onResume();
            v.refresh();
        }
        commitPendingDatas();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Turns offline saving back on while the activity is not visible, undoing what
        // commitPendingDatas clears.
        GameCommunityMain.getInstance().setNeedSavePendingData(true);
    }

    @Override
    protected void onUIResetedWhenLandscape()
    {
        super.onUIResetedWhenLandscape();
        // The current page views are taken out of the containers, which initControl then looks up
        // again, and are added back so their state survives.
        View interactionView = mMainContentInteraction.getChildAt(0);
        View userView = mMainContentUser.getChildAt(0);
        View gameView = mMainContentGame.getChildAt(0);
        mMainContentInteraction.removeAllViews();
        mMainContentUser.removeAllViews();
        mMainContentGame.removeAllViews();
        initControl();
        if (interactionView != null)
            mMainContentInteraction.addView(interactionView);
        if (userView != null)
            mMainContentUser.addView(userView);
        if (gameView != null)
            mMainContentGame.addView(gameView);
        mMenuBarView.changeBackground(mCurrentScreen);
        mFliperLayout.setToScreen(mCurrentScreen);
        // An open popup is closed and reopened for mLastScreen with the count reset, so the count
        // becomes 1 and the popup is shown again in the new layout.
        if (mPopupWindow.isShowing())
        {
            mPopupWindow.dismiss();
            mButtonClickCount = 0;
            popupWindow(mLastScreen);
        }
    }

    @Override
    protected void onUIResetedWhenPortrait()
    {
        super.onUIResetedWhenPortrait();
    }

    @Override
    public void release()
    {
        // Empties the static caches and lists, then detaches and releases the single child of each
        // of the three containers.
        sCategory.clear();
        sStateView.clear();
        mCurrentViewKey.clear();
        mCategories.clear();
        BaseView interactionView = (BaseView) mMainContentInteraction.getChildAt(0);
        if (interactionView != null)
        {
            mMainContentInteraction.removeAllViews();
            interactionView.release();
        }
        BaseView userView = (BaseView) mMainContentUser.getChildAt(0);
        if (userView != null)
        {
            mMainContentUser.removeAllViews();
            userView.release();
        }
        BaseView gameView = (BaseView) mMainContentGame.getChildAt(0);
        if (gameView != null)
        {
            mMainContentGame.removeAllViews();
            gameView.release();
        }
    }

    /**
     * Replaces the list object itself, so later additions in getLeaderboardCategory go into the
     * list passed here.
     */
    public void setCategories(List list)
    {
        mCategories = list;
    }

}
