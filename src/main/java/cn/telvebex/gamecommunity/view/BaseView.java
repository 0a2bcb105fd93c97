package cn.telvebex.gamecommunity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import cn.telvebex.gamecommunity.activity.BaseActivity;
import cn.telvebex.gamecommunity.db.DBHelper;
import cn.telvebex.gamecommunity.resource.ListStatus;

/**
 * Base of the function views a community screen hosts (inflated as a layout root, then searched
 * with findViewById). It holds the hosting activity, the title shown for the view and the paging
 * state, as BaseActivity does for the screens.
 */
public abstract class BaseView extends LinearLayout
{

    protected Context mContext;
    protected BaseActivity mActivity;

    /**
     * Paging state; pages are numbered from 1, and getStatus can overwrite these values from
     * stored status.
     */
    protected int mCurrentPage = 1;
    protected int mPageCount = 1;
    protected long mTotalRows = 0;
    protected int mPosition = 0;

    protected String mCurrentGameId;
    protected String mCurrentUserId;

    private String mTitleText;

    public BaseView(Context context)
    {
        super(context);
        mContext = context;
    }

    public BaseView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mContext = context;
    }

    /**
     * Must be called before initView: the views read the game and user id taken here.
     */
    public void setActivity(BaseActivity activity)
    {
        mActivity = activity;
        mCurrentGameId = activity.getCurrentGameId();
        mCurrentUserId = activity.getCurrentUserId();
    }

    public String getTitleText()
    {
        return mTitleText;
    }

    public void setTitleText(String title)
    {
        mTitleText = title;
    }

    /** Clears the lists and fetches the first page again. */
    public abstract void fetchData();

    /** Called when the view is shown again; fetches unless a fetch is running. */
    public abstract void refresh();

    public void getNextPage()
    {
    }

    public void onResume()
    {
    }

    /** Frees lists and adapters when the view leaves its screen. */
    public void release()
    {
    }

    /**
     * Restores the paging counters stored under key. When nothing is stored, this returns null and
     * leaves the counters unchanged.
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

}
