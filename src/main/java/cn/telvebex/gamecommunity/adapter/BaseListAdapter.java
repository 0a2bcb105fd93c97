package cn.telvebex.gamecommunity.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.telvebex.gamecommunity.activity.BaseActivity;
import cn.telvebex.gamecommunity.db.DBHelper;
import cn.telvebex.gamecommunity.resource.Achievement;
import cn.telvebex.gamecommunity.resource.Category;
import cn.telvebex.gamecommunity.resource.Game;
import cn.telvebex.gamecommunity.resource.User;
import cn.telvebex.gamecommunity.utility.Const;
import cn.telvebex.gamecommunity.utility.Util;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base for the community list adapters. It holds the inflater, a busy flag, paging and error
 * state, and a bitmap cache that every adapter instance shares.
 */
public abstract class BaseListAdapter extends BaseAdapter
{

    protected Context                     mContext;
    protected LayoutInflater              mInflater;
    protected BaseActivity                mActivity;
    // True if the list has more data to load on next page, otherwise false
    protected boolean                     mHasNextPage;
    // Soft reference of bitmap use for recycling
    protected static Map<String, SoftReference<Bitmap>> mSoftBitmapCache = new HashMap<String, SoftReference<Bitmap>>();
    // Flag record adapter view busy state(maybe list is scrolling or flipping)
    private boolean                       mBusy          = false;
    // User id list to load icon if miss user icon resource
    private List<String>                    mNoProfileUsers  = new ArrayList<String>();
    // Flag indicate whether show list header(e.g. empty content prompt)if data empty
    protected boolean                     mShowHeader    = false;
    // Flag indicate whether loading data failed
    protected boolean mLoadingDataError = false;

    public BaseListAdapter(Context context)
    {
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Also keeps the activity. The Context constructor leaves mActivity null.
     */
    public BaseListAdapter(BaseActivity baseActivity)
    {
        mContext = baseActivity;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mActivity = baseActivity;
    }

    // Releases the cached bitmaps once the cache holds more than 50 entries
    public void clearCache()
    {
        if (mSoftBitmapCache.size() > 50)
        {
            release();
        }
    }

    public BaseActivity getActivity()
    {
        return mActivity;
    }

    public List<String> getNoProfileUsers()
    {
        return mNoProfileUsers;
    }

    /**
     * Shows the user's avatar from the cache or the local database; otherwise
     * requests the user's profile, unless the list is busy.
     */
    public void getUserIcon(User user, ImageView iconView)
    {
        // Users without an id or picture URL get the placeholder, so a recycled row drops
        // whatever image it had.
        if (user == null || TextUtils.isEmpty(user.getUserId())
                || TextUtils.isEmpty(user.getProfilePictureUrl()))
        {
            iconView.setImageResource(Const.IMG_USER);
            return;
        }
        // The cache is keyed by picture URL, not by user id.
        if (mSoftBitmapCache.containsKey(user.getProfilePictureUrl()))
        {
            if (mSoftBitmapCache.get(user.getProfilePictureUrl()).get() != null)
            {
                iconView.setImageBitmap(mSoftBitmapCache
                        .get(user.getProfilePictureUrl()).get());
                return;
            }
            else
            {
                // The soft reference was cleared by the collector, so drop the dead entry and fall
                // through to the database.
                mSoftBitmapCache.remove(user.getProfilePictureUrl());
            }
        }
        // Placeholder first, so a reused row never keeps another user's avatar while the list is
        // busy or the profile is being fetched.
        iconView.setImageResource(Const.IMG_USER);
        // Database reads and profile requests are skipped while busy, and the row then keeps the
        // placeholder.
        if (!isBusy())
        {
            User dbUser = DBHelper.getHelper(mContext).getUserById(user.getUserId());
            if (dbUser != null && dbUser.getProfileBlob() != null)
            {
                Bitmap bitmap = Util.getBitmapFromBytes(dbUser.getProfileBlob());
                mSoftBitmapCache.put(user.getProfilePictureUrl(), new SoftReference<Bitmap>(bitmap));
                iconView.setImageBitmap(bitmap);
            }
            else if (dbUser == null)
            {
                // A missing stored user and a stored user without a picture blob differ only in
                // the flag passed to getUserProfiles.
                clearCache();
                User.getUserProfiles(mContext, BaseListAdapter.this, user, true);
            }
            else if (dbUser.getProfileBlob() == null)
            {
                clearCache();
                User.getUserProfiles(mContext, BaseListAdapter.this, user, false);
            }
        }
    }

    public boolean isBusy()
    {
        return mBusy;
    }

    /**
     * True or false to indicate if list has more data to load on next page
     * 
     * @return True or false
     */
    public boolean isHasNextPage()
    {
        return mHasNextPage;
    }

    public boolean isLoadingDataError()
    {
        return mLoadingDataError;
    }

    public boolean isShowHeader()
    {
        return mShowHeader;
    }

    /**
     * Lets the caller set the error flag in the same refresh. Plain notifyDataSetChanged always
     * clears it.
     */
    public void notifyDataChanged(boolean error)
    {
        mLoadingDataError = error;
        super.notifyDataSetChanged();
    }

    public void notifyDataSetChanged()
    {
        mLoadingDataError = false;
        super.notifyDataSetChanged();
    }

    /**
     * No-op hooks for subclasses to override.
     */
    public void refreshIcons(Achievement achievement)
    {
    };

    public void refreshIcons(Category category)
    {
    };

    public void refreshIcons(Game game)
    {
    };

    public void refreshIcons(User user)
    {
    };

    /**
     * Empties the cache for every adapter, since it is static, and asks the VM to collect.
     */
    public void release()
    {
        for (Map.Entry<String, SoftReference<Bitmap>> entry : mSoftBitmapCache.entrySet())
        {
            if (entry.getValue() != null)
            {
                Bitmap bitmap = entry.getValue().get();
                if (bitmap != null && bitmap.isRecycled())
                {
                    bitmap.recycle();
                }
            }
        }
        mSoftBitmapCache.clear();
        System.gc();
    }

    public void setActivity(BaseActivity baseActivity)
    {
        mActivity = baseActivity;
    }

    public void setBusy(boolean busy)
    {
        mBusy = busy;
    }

    /**
     * @see #isHasNextPage()
     */
    public void setHasNextPage(boolean hasNextPage)
    {
        mHasNextPage = hasNextPage;
    }

    public void setLoadingDataError(boolean loadingDataError)
    {
        mLoadingDataError = loadingDataError;
    }

    public void setNoProfileUsers(List<String> noProfileUsers)
    {
        mNoProfileUsers = noProfileUsers;
    }

    public void setShowHeader(boolean showHeader)
    {
        // Changing the header flag also empties the no-profile user list.
        mNoProfileUsers.clear();
        mShowHeader = showHeader;
    }
}
