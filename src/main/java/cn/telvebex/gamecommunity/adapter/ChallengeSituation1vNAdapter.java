/*
 * Feeds a list view with challenge rows, each pairing a sender and a receiver with their names,
 * scores and profile images. The list comes in through setItems and is kept by reference.
 * Together, getCount and getView add a single placeholder row when the list is empty, and one
 * trailing row while mHasNextPage is set. Profile images come from three sources, tried in order:
 * the soft-reference bitmap cache inherited from BaseListAdapter and keyed by image URL, then the
 * local user database, then a request through User.getUserProfiles. The sender and receiver image
 * methods follow the same steps and differ only in which GameUser id and URL they read.
 */
package cn.telvebex.gamecommunity.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.telvebex.gamecommunity.db.DBHelper;
import cn.telvebex.gamecommunity.resource.GameUser;
import cn.telvebex.gamecommunity.resource.User;
import cn.telvebex.gamecommunity.utility.Const;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.Util;

import java.lang.ref.SoftReference;
import java.util.List;

public class ChallengeSituation1vNAdapter extends BaseListAdapter
{

    /**
     * Backing list of GameUser entries, which may contain null entries. It is only set through
     * setItems and is returned as the same object by getItems. add writes into it, so it must be
     * non-null and mutable before add is called.
     */
    private List items;

    public ChallengeSituation1vNAdapter(Context context)
    {
        super(context);
    }

    /**
     * Inserts at the given index under the usual List.add bounds rules. It does not itself call
     * notifyDataSetChanged.
     */
    public void add(int index, GameUser obj)
    {
        items.add(index, obj);
    }

    /**
     * Never returns 0, because a null or empty list still yields 1 for the placeholder row. With 5
     * items and mHasNextPage set, the result is 6, and position 5 then reaches the trailing branch
     * of getView.
     */
    public int getCount()
    {
        int size = 0;
        if (items != null)
            size = items.size();

        if (size == 0)
        {
            size = 1;
        }
        else
        {
            // extra row for the "loading more" item
            if (mHasNextPage)
                size++;
        }
        return size;
    }

    /**
     * Shows the receiver's profile image, trying the cached bitmap by URL, then the stored profile
     * blob, then a profile request. While isBusy() is true, only the cache is consulted and the
     * default image stays.
     */
    public void getIconReceiver(final GameUser challenger, final ImageView imgView)
    {
        // Without both an id and a URL there is nothing to look up. The view then keeps the
        // default image.
        imgView.setImageResource(Const.IMG_USER);
        if (challenger == null || TextUtils.isEmpty(challenger.getUserIdReceiver()) || TextUtils.isEmpty(challenger.getUserImgUrlReceiver()))
            return;
        // The garbage collector can clear a soft reference while its key stays in the map. So a
        // hit still checks get(), and a cleared entry is dropped before falling back to the
        // database.
        if (mSoftBitmapCache.containsKey(challenger.getUserImgUrlReceiver()))
        {
            SoftReference sr = (SoftReference) mSoftBitmapCache.get(challenger.getUserImgUrlReceiver());
            if (sr.get() != null)
            {
                imgView.setImageBitmap((Bitmap) sr.get());
                return;
            }
            else
            {
                mSoftBitmapCache.remove(challenger.getUserImgUrlReceiver());
            }
        }
        imgView.setImageResource(Const.IMG_USER);
        if (!isBusy())
        {
            // A found blob is decoded, cached under the image URL and shown. Later rows with the
            // same URL are then served from the cache without touching the database.
            User u = DBHelper.getHelper(mContext).getUserById(challenger.getUserIdReceiver());
            if (u != null && u.getProfileBlob() != null)
            {
                final Bitmap bitmap = Util.getBitmapFromBytes(u.getProfileBlob());
                mSoftBitmapCache.put(challenger.getUserImgUrlReceiver(), new SoftReference<Bitmap>(bitmap));
                imgView.setImageBitmap(bitmap);
            }
            else if (u == null)
            {
                // If the user is unknown locally, the bitmap cache is cleared and the profile is
                // requested with flag true. The request passes this adapter and a User built from
                // the receiver id and URL.
                clearCache();
                User project = new User(challenger.getUserIdReceiver(), challenger.getUserImgUrlReceiver());
                User.getUserProfiles(mContext, this, project, true);
            }
            else if (u.getProfileBlob() == null)
            {
                // If the user is known but has no image data, the same request is sent with flag
                // false.
                clearCache();
                User project = new User(challenger.getUserIdReceiver(), challenger.getUserImgUrlReceiver());
                User.getUserProfiles(mContext, this, project, false);
            }
        }
    }

    /**
     * Same lookup order as getIconReceiver, but keyed on the sender's id and image URL. It feeds
     * the my* image view.
     */
    public void getIconSender(final GameUser challenger, final ImageView imgView)
    {
        imgView.setImageResource(Const.IMG_USER);
        if (challenger == null || TextUtils.isEmpty(challenger.getUserIdSender()) || TextUtils.isEmpty(challenger.getUserImgUrlSender()))
            return;
        if (mSoftBitmapCache.containsKey(challenger.getUserImgUrlSender()))
        {
            SoftReference sr = (SoftReference) mSoftBitmapCache.get(challenger.getUserImgUrlSender());
            if (sr.get() != null)
            {
                imgView.setImageBitmap((Bitmap) sr.get());
                return;
            }
            else
            {
                mSoftBitmapCache.remove(challenger.getUserImgUrlSender());
            }
        }
        imgView.setImageResource(Const.IMG_USER);
        if (!isBusy())
        {
            User u = DBHelper.getHelper(mContext).getUserById(challenger.getUserIdSender());
            if (u != null && u.getProfileBlob() != null)
            {
                final Bitmap bitmap = Util.getBitmapFromBytes(u.getProfileBlob());
                mSoftBitmapCache.put(challenger.getUserImgUrlSender(), new SoftReference<Bitmap>(bitmap));
                imgView.setImageBitmap(bitmap);
            }
            else if (u == null)
            {
                clearCache();
                User project = new User(challenger.getUserIdSender(), challenger.getUserImgUrlSender());
                User.getUserProfiles(mContext, this, project, true);
            }
            else if (u.getProfileBlob() == null)
            {
                clearCache();
                User project = new User(challenger.getUserIdSender(), challenger.getUserImgUrlSender());
                User.getUserProfiles(mContext, this, project, false);
            }
        }
    }

    /**
     * Returns null for the placeholder row, the trailing row and any out-of-range position instead
     * of throwing.
     */
    public Object getItem(int position)
    {
        return items != null && position >= 0 && position < items.size() ? items.get(position) : null;
    }

    /**
     * Uses the GameUser id as the row id. Returns -1 when the position has no entry or the entry
     * is null.
     */
    public long getItemId(int position)
    {
        return items != null && position >= 0 && position < items.size() && items.get(position) != null ? ((GameUser) items.get(position)).getId() : -1L;
    }

    /**
     * Returns the same list object last passed to setItems, not a copy.
     */
    public List getItems()
    {
        return items;
    }

    /**
     * Chooses one of four row kinds. A null or empty list gives one message row, a null entry
     * gives a text item, a real entry gives a recycled challenge row, and any position past the
     * list gives the trailing row.
     */
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view;
        if (items == null || items.size() == 0)
        {
            // Whether the empty-list row shows the error or empty message, or text item 3, depends
            // on mShowHeader.
            if (mShowHeader)
            {
                if (mLoadingDataError)
                {
                    view = Util.getTextItem(mContext, mInflater, (byte) 5);
                }
                else
                {
                    // When there is no loading error, the empty-content string is looked up by its
                    // resource name.
                    view = Util.getTextItem(mContext, mInflater, ResourcesUtil.getString("gc_leaderboard_1vsN_empty_content"));
                }
            }
            else
            {
                view = Util.getTextItem(mContext, mInflater, (byte) 3);
            }
        }
        else if (position < items.size())
        {
            GameUser item = (GameUser) items.get(position);
            if (item == null)
            {
                view = Util.getTextItem(mContext, mInflater, (byte) 1);
            }
            else
            {
                ChallengeSituation1vNAdapter$ViewHolder holder;
                // Only a recycled view that carries a holder tag is reused. Otherwise a fresh row
                // is inflated, and its six views are found once and stored as the tag.
                if (convertView == null || convertView.getTag() == null)
                {
                    view = mInflater.inflate(ResourcesUtil.getLayout("gc_list_item_challenge_situation_1vn"), null);
                    holder = new ChallengeSituation1vNAdapter$ViewHolder();
                    holder.myName = (TextView) view.findViewById(ResourcesUtil.getId("gcTvMyName"));
                    holder.myScore = (TextView) view.findViewById(ResourcesUtil.getId("gcTvMyScore"));
                    holder.hisName = (TextView) view.findViewById(ResourcesUtil.getId("gcTvHisName"));
                    holder.hisScore = (TextView) view.findViewById(ResourcesUtil.getId("gcTvHisScore"));
                    holder.myImg = (ImageView) view.findViewById(ResourcesUtil.getId("gcIvMyProfile"));
                    holder.hisImg = (ImageView) view.findViewById(ResourcesUtil.getId("gcIvHisProfile"));
                    view.setTag(holder);
                }
                else
                {
                    view = convertView;
                    holder = (ChallengeSituation1vNAdapter$ViewHolder) view.getTag();
                }
                // Sender data goes to the my* views and receiver data to the his* views. Both
                // scores use the same localized format template.
                holder.myName.setText(item.getNameSender());
                holder.myScore.setText(String.format(mContext.getString(ResourcesUtil.getString("gc_leaderboard_score")), item.getScoreSender()));
                holder.hisName.setText(item.getNameReceiver());
                holder.hisScore.setText(String.format(mContext.getString(ResourcesUtil.getString("gc_leaderboard_score")), item.getScoreReceiver()));
                // Runs on every bind, so a recycled row never keeps the previous item's images.
                getIconSender(item, holder.myImg);
                getIconReceiver(item, holder.hisImg);

                // Result 1 colours the sender blue; any other value colours the receiver blue. All
                // four colours are set on every bind because a recycled row keeps its previous
                // item's colours.
                if (item.getResult() == 1)
                {
                    holder.myName.setTextColor(Color.BLUE);
                    holder.myScore.setTextColor(Color.BLUE);
                    holder.hisName.setTextColor(Color.BLACK);
                    holder.hisScore.setTextColor(Color.BLACK);
                }
                else
                {
                    holder.myName.setTextColor(Color.BLACK);
                    holder.myScore.setTextColor(Color.BLACK);
                    holder.hisName.setTextColor(Color.BLUE);
                    holder.hisScore.setTextColor(Color.BLUE);
                }
            }
        }
        else
        {
            // Reached only at position == items.size(), which exists when getCount added the
            // trailing row. With 5 items that is position 5.
            if (mLoadingDataError)
            {
                view = Util.getTextItem(mContext, mInflater, (byte) 5);
            }
            else
            {
                view = Util.getTextItem(mContext, mInflater, (byte) 4);
            }
        }
        return view;
    }

    /**
     * Replaces the list reference without copying it. It does not call notifyDataSetChanged.
     */
    public void setItems(List list)
    {
        items = list;
    }
}
