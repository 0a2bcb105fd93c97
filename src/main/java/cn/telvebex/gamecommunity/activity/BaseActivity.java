/*
 * Base for the community screens. Every instance registers itself in a static list, so exit() can
 * finish them all and clear the shared caches and the database helper. onCreate measures the
 * screen to set the landscape flag, creates the inflater that initTitle needs and copies the
 * current game and user ids when a user is logged in. Subclasses keep paging state in the
 * protected fields, which getStatus can load from the database. On a configuration change the
 * remembered layout is set again and the portrait or landscape hook runs, so subclasses must look
 * up their views again there. A progress dialog helper shows at most one visible dialog at a time.
 */
package cn.telvebex.gamecommunity.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.telvebex.gamecommunity.api.GameCommunityMain;
import cn.telvebex.gamecommunity.db.DBHelper;
import cn.telvebex.gamecommunity.resource.ListStatus;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.Util;
import cn.telvebex.gamecommunity.view.TitleBarView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class BaseActivity extends Activity
{

    /**
     * Added to in the constructor and removed from in onDestroy, so it holds every instance that
     * has not yet been destroyed.
     */
    public static final List mAllActivities = new ArrayList();

    protected int mScreenHeight = 0;
    protected int mScreenWidth = 0;

    protected int mCurrentPage = 1;
    protected int mPageCount = 1;
    protected long mTotalRows = 0;
    protected int mPosition = 0;

    protected LinearLayout mAppTitle;
    protected TitleBarView mTitleBarView;

    protected boolean mIsLandscapeMode = false; // 是否横屏

    protected int mCurrentResId = -1; // 当前显示的视图的Id
    protected ProgressDialog mProgressDialog = null;
    protected LayoutInflater mInflater = null;
    private String mCurrentGameId;
    private String mCurrentUserId;

    public BaseActivity()
    {
        mAllActivities.add(this);
    }

    public static void exit()
    {// 关闭所有Activity

        if (mAllActivities != null && !mAllActivities.isEmpty())
        {
            // finish does not run onDestroy before it returns, so the list is not changed while it
            // is being iterated.
            for (Iterator it = mAllActivities.iterator(); it.hasNext();)
            {

                Activity activity = (Activity) it.next();
                activity.finish();
            }
            // 清空本地缓存
            CommunityActivity.sStateView.clear();
            CommunityActivity.sCategory.clear();
            // Caches and the database are only cleared when at least one activity was registered.
            DBHelper.getHelper().close();
        }
    }

    private void getScreenSize()
    {// 取屏幕的宽度和高度
        DisplayMetrics dm = new DisplayMetrics();
        Display display = getWindowManager().getDefaultDisplay();
        display.getMetrics(dm);
        mScreenWidth = display.getWidth();
        mScreenHeight = display.getHeight();
        Util.log("CommunityActivity", "Screen width=" + mScreenWidth);
        Util.log("CommunityActivity", "Screen height=" + mScreenHeight);
        // Height greater than width counts as portrait, e.g. 480x800; a square screen counts as
        // landscape.
        if (mScreenHeight > mScreenWidth)
        {// 竖向
            mIsLandscapeMode = false;
        }
        else
        {
            mIsLandscapeMode = true;
        }
    }

    public void closeProgressDialog()
    {
        if (mProgressDialog != null)
        {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    public String getCurrentGameId()
    {
        return mCurrentGameId;
    }

    public String getCurrentUserId()
    {
        return mCurrentUserId;
    }

    /**
     * Copies the saved page, page count and row total into the paging fields when a status exists
     * for the key; otherwise it returns null and leaves the fields unchanged.
     */
    protected ListStatus getStatus(Context context, String key)
    {
        DBHelper db = DBHelper.getHelper(context);

        ListStatus status = db.getListStatus(key);

        if (status != null)
        {
            mCurrentPage = status.getCurrentPage();
            mPageCount = status.getPageCount();
            mTotalRows = status.getTotalRows();
        }

        return status;
    }

    /**
     * Must run after onCreate, since it inflates with mInflater, and after setContentView, since
     * it looks for gcLnlTitleBar. Nothing happens if the layout lacks that container. An empty
     * title keeps the bar's default style.
     */
    protected void initTitle(String title)
    {
        mAppTitle = (LinearLayout) findViewById(ResourcesUtil.getId("gcLnlTitleBar"));
        if (mAppTitle != null)
        {
            mTitleBarView = (TitleBarView) mInflater.inflate(ResourcesUtil.getLayout("gc_view_title_bar"), null);
            mTitleBarView.initView(mScreenWidth, mScreenHeight);
            if (!TextUtils.isEmpty(title))
            {
                mTitleBarView.setTitleSytle(TitleBarView.TB_TITLE);
                mTitleBarView.setText(title);
            }

            mAppTitle.addView(mTitleBarView);

        }
    }

    /**
     * Final so subclasses react through the two hooks instead. The layout is re-inflated from
     * mCurrentResId, so all earlier view references become stale. An orientation that is neither
     * portrait nor landscape calls no hook.
     */
    @Override
    public final void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        getScreenSize();
        if (mCurrentResId != -1)
        {
            setContentView(mCurrentResId);
            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
            {// 竖屏
                mIsLandscapeMode = false;
                onUIResetedWhenPortrait();
            }
            else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
            { // 横屏
                mIsLandscapeMode = true;
                onUIResetedWhenLandscape();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getScreenSize();
        mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (GameCommunityMain.getInstance() != null && GameCommunityMain.getInstance().getCurrentUser() != null)
        {
            setCurrentGameId(GameCommunityMain.getInstance().getAppID());
            setCurrentUserId(GameCommunityMain.getInstance().getCurrentUser().getUserId());
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        mAllActivities.remove(this);
        release();
    }

    /**
     * Moves the existing title bar, child 0 of the old container, into the container from the new
     * layout, and lays it out again for the new screen size.
     */
    protected void onUIResetedWhenLandscape()
    {// 适配新的界面尺寸
        if (mAppTitle != null)
        {
            TitleBarView titleBar = (TitleBarView) mAppTitle.getChildAt(0);
            mAppTitle.removeAllViews();
            mAppTitle = (LinearLayout) findViewById(ResourcesUtil.getId("gcLnlTitleBar"));
            titleBar.showToolMenu(mScreenWidth, mScreenHeight);
            mAppTitle.addView(titleBar);

        }
    }

    protected void onUIResetedWhenPortrait()
    {
        onUIResetedWhenLandscape();
    }

    /**
     * Cleanup hook, called from onDestroy after this activity has left mAllActivities.
     */
    protected void release()
    {
    }

    @Override
    public void setContentView(int layoutResID)
    {
        super.setContentView(layoutResID);
        mCurrentResId = layoutResID;
    }

    @Override
    public void setContentView(View view)
    {
        super.setContentView(view);
        mCurrentResId = view.getId();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params)
    {
        super.setContentView(view, params);
        mCurrentResId = view.getId();
    }

    public void setCurrentGameId(String currentGameId)
    {
        this.mCurrentGameId = currentGameId;
    }

    public void setCurrentUserId(String currentUserId)
    {
        this.mCurrentUserId = currentUserId;
    }

    protected void setTitleText(int resId)
    {
        if (mTitleBarView != null)
        {
            mTitleBarView.setText(getString(resId));
        }
    }

    protected void setTitleText(String text)
    {
        if (mTitleBarView != null)
        {
            mTitleBarView.setText(text);
        }
    }

    public void showProgressDialog()
    {
        showProgressDialog(false);
    }

    public void showProgressDialog(int resId)
    {
        // A new dialog is built only when none is showing; otherwise the call leaves the visible
        // one as it is.
        if (mProgressDialog == null || !mProgressDialog.isShowing())
        {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage(getString(resId));
            mProgressDialog.setCancelable(true);
            mProgressDialog.show();
        }
    }

    /**
     * Picks the "next page" message when more rows are being appended, otherwise the general
     * loading message.
     */
    public void showProgressDialog(boolean hasNextPage)
    {
        if (hasNextPage)
        {
            showProgressDialog(ResourcesUtil.getString("gc_getting_next_page"));
        }
        else
        {
            showProgressDialog(ResourcesUtil.getString("gc_getting_data"));
        }
    }

}
