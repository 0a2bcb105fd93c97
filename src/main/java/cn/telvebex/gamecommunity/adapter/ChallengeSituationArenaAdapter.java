/*
 * Feeds a list view with ranking rows, each showing one GameUser's rank, name, score and profile
 * image. Row counting, the placeholder and trailing rows, and item lookups follow the same pattern
 * as ChallengeSituation1vNAdapter. getIcon resolves profile images through the inherited soft
 * cache keyed by image URL, then the local database, then User.getUserProfiles. In each row, ranks
 * 1 to 3 swap the rank number for a medal drawable.
 */
package cn.telvebex.gamecommunity.adapter;

import android.content.Context;
import android.graphics.Bitmap;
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

public class ChallengeSituationArenaAdapter extends BaseListAdapter
{

    /**
     * Backing list of GameUser entries, which may contain null entries. It is set only through
     * setItems, and add requires it to be non-null and mutable.
     */
    private List items;

    public ChallengeSituationArenaAdapter(Context context)
    {
        super(context);
    }

    /**
     * Inserts at the given index under the usual List.add bounds rules. It does not call
     * notifyDataSetChanged.
     */
    public void add(int index, GameUser obj)
    {
        items.add(index, obj);
    }

    /**
     * An empty or null list still counts 1 for the placeholder row. With 10 items and mHasNextPage
     * set, the result is 11.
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
     * The cache is keyed by image URL. If the id or URL is empty, the view is reset to the default image.
     */
    public void getIcon(final GameUser gameUser, final ImageView imgView)
    {
        if (gameUser == null || TextUtils.isEmpty(gameUser.getUserId()) || TextUtils.isEmpty(gameUser.getUserImgUrl()))
        {
            imgView.setImageResource(Const.IMG_USER);
            return;
        }
        // A cleared soft reference can remain under its URL key. get() is checked, and a stale
        // entry is removed before the database lookup.
        if (mSoftBitmapCache.containsKey(gameUser.getUserImgUrl()))
        {
            SoftReference sr = (SoftReference) mSoftBitmapCache.get(gameUser.getUserImgUrl());
            if (sr.get() != null)
            {
                imgView.setImageBitmap((Bitmap) sr.get());
                return;
            }
            else
            {
                mSoftBitmapCache.remove(gameUser.getUserImgUrl());
            }
        }
        imgView.setImageResource(Const.IMG_USER);
        // While isBusy() is true, neither the database nor the network is touched and the default
        // image remains.
        if (!isBusy())
        {
            // A stored blob is decoded, cached under the image URL for later rows and shown at
            // once.
            User u = DBHelper.getHelper(mContext).getUserById(gameUser.getUserId());
            if (u != null && u.getProfileBlob() != null)
            {
                final Bitmap bitmap = Util.getBitmapFromBytes(u.getProfileBlob());
                mSoftBitmapCache.put(gameUser.getUserImgUrl(), new SoftReference<Bitmap>(bitmap));
                imgView.setImageBitmap(bitmap);
            }
            else if (u == null)
            {
                // If the user is missing locally, the cache is cleared and the profile is
                // requested with flag true, passing this adapter and a User built from the id and
                // URL.
                clearCache();
                User project = new User(gameUser.getUserId(), gameUser.getUserImgUrl());
                User.getUserProfiles(mContext, this, project, true);
            }
            else if (u.getProfileBlob() == null)
            {
                // If the user is present but has no image data, the same request is sent with flag
                // false.
                clearCache();
                User project = new User(gameUser.getUserId(), gameUser.getUserImgUrl());
                User.getUserProfiles(mContext, this, project, false);
            }
        }
    }

    /**
     * Returns null instead of throwing for the placeholder row, the trailing row and out-of-range
     * positions.
     */
    public Object getItem(int position)
    {
        return items != null && position >= 0 && position < items.size() ? items.get(position) : null;
    }

    public long getItemId(int position)
    {
        // -1 for the placeholder row, a null entry and the trailing extra row.
        return items != null && position >= 0 && position < items.size() && items.get(position) != null ? ((GameUser) items.get(position)).getId() : -1L;
    }

    /**
     * Returns the same list object last passed to setItems.
     */
    public List getItems()
    {
        return items;
    }

    /**
     * Builds one of four row kinds. A null or empty list gives one message row, a null entry gives
     * a text item, an entry gives a recycled ranking row, and a position past the list gives the
     * trailing row or error text.
     */
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view;
        if (items == null || items.size() == 0)
        {
            // The choice between the error or empty-content message and text item 3 depends on
            // mShowHeader.
            if (mShowHeader)
            {
                if (mLoadingDataError)
                {
                    view = Util.getTextItem(mContext, mInflater, (byte) 5);
                }
                else
                {
                    view = Util.getTextItem(mContext, mInflater, ResourcesUtil.getString("gc_leaderboard_empty_content"));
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
                ChallengeSituationArenaAdapter$ViewHolder holder;
                // Only a tagged recycled view is reused. Otherwise the row is inflated and its
                // five views are stored as the tag.
                if (convertView == null || convertView.getTag() == null)
                {
                    view = mInflater.inflate(ResourcesUtil.getLayout("gc_list_item_challenge_situation_arena"), null);
                    holder = new ChallengeSituationArenaAdapter$ViewHolder();
                    holder.orderIcon = (ImageView) view.findViewById(ResourcesUtil.getId("gcIvRank"));
                    holder.orderNo = (TextView) view.findViewById(ResourcesUtil.getId("gcTvRank"));
                    holder.userName = (TextView) view.findViewById(ResourcesUtil.getId("gcTvUserName"));
                    holder.userIcon = (ImageView) view.findViewById(ResourcesUtil.getId("gcIvUserProfile"));
                    holder.scoreValue = (TextView) view.findViewById(ResourcesUtil.getId("gcTvScore"));
                    view.setTag(holder);
                }
                else
                {
                    view = convertView;
                    holder = (ChallengeSituationArenaAdapter$ViewHolder) view.getTag();
                }
                // The rank text is always filled in, even for ranks 1 to 3 where the switch below
                // hides it.
                holder.orderNo.setText(String.valueOf(item.getOrderNo()));
                holder.userName.setText(item.getUserName());
                // The score is formatted with the localized template found by its resource name.
                holder.scoreValue.setText(String.format(mContext.getString(ResourcesUtil.getString("gc_leaderboard_score")), item.getScore()));
                getIcon(item, holder.userIcon);
                // the first three ranks show a medal instead of the number
                switch (item.getOrderNo())
                {
                    // Both views' visibility is set in every case because a recycled row keeps its
                    // old state. For example, a row reused from rank 2 for rank 7 must hide the
                    // medal and show the number again.
                    case 1:
                        holder.orderIcon.setBackgroundDrawable(ResourcesUtil.getDrawable("gc_icon_medal_1"));
                        holder.orderIcon.setVisibility(View.VISIBLE);
                        holder.orderNo.setVisibility(View.GONE);
                        break;
                    case 2:
                        holder.orderIcon.setBackgroundDrawable(ResourcesUtil.getDrawable("gc_icon_medal_2"));
                        holder.orderIcon.setVisibility(View.VISIBLE);
                        holder.orderNo.setVisibility(View.GONE);
                        break;
                    case 3:
                        holder.orderIcon.setBackgroundDrawable(ResourcesUtil.getDrawable("gc_icon_medal_3"));
                        holder.orderIcon.setVisibility(View.VISIBLE);
                        holder.orderNo.setVisibility(View.GONE);
                        break;
                    // Any rank other than 1 to 3, including 0 or a negative rank, shows the plain
                    // number.
                    default:
                        holder.orderIcon.setVisibility(View.GONE);
                        holder.orderNo.setVisibility(View.VISIBLE);
                        break;
                }
            }
        }
        else
        {
            // Reached only at position == items.size(), which exists when getCount added the
            // trailing row.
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
     * Replaces the list reference without copying it or calling notifyDataSetChanged.
     */
    public void setItems(List list)
    {
        items = list;
    }
}
