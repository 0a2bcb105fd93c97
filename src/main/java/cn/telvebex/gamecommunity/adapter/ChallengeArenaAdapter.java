/*
 * Feeds challenges to a list view, one row per challenge with a type icon and the content as link
 * text. getCount, getItem, getItemId and getView all read the items list passed to setItems. They
 * add one footer row when mHasNextPage is set. When the list is null or empty, a single text row
 * is shown, chosen by mShowHeader and mLoadingDataError.
 */
package cn.telvebex.gamecommunity.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.telvebex.gamecommunity.activity.BaseActivity;
import cn.telvebex.gamecommunity.activity.CommunityActivity;
import cn.telvebex.gamecommunity.resource.Category;
import cn.telvebex.gamecommunity.resource.Challenge;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.Util;

import java.util.List;

public class ChallengeArenaAdapter extends BaseListAdapter
{

    private List<Challenge> items;

    public ChallengeArenaAdapter(BaseActivity baseActivity)
    {
        super(baseActivity);
    }

    /**
     * The key is "ChallengeType" plus the type number, so type 2 looks up "ChallengeType2". A
     * stored blob is decoded at once. Without one, Category.getCategoryIcon is called with this
     * adapter and the view stays empty for now.
     */
    private void getTypeIcon(Challenge challenge, ImageView typeIcon)
    {
        Category category = CommunityActivity.sCategory.get("ChallengeType"
                + challenge.getChallengeType());
        // The icon view is cleared first, so with no matching category it stays empty.
        typeIcon.setImageDrawable(null);
        if (category != null)
        {
            if (category.getBlob() != null)
            {
                typeIcon.setImageBitmap(Util.getBitmapFromBytes(category.getBlob()));
            }
            else
            {
                Category.getCategoryIcon(mContext, ChallengeArenaAdapter.this, category);
            }
        }
    }

    @Override
    public int getCount()
    {
        // An empty or null list still reports one row so getView can show a prompt. Otherwise a
        // pending next page adds a footer, so 10 items with mHasNextPage true gives 11.
        int count = 0;
        if (items != null)
        {
            count = items.size();
        }
        if (count == 0)
        {
            count = 1;
        }
        else
        {
            count += mHasNextPage ? 1 : 0;
        }
        return count;
    }

    @Override
    public Object getItem(int position)
    {
        // The footer row and out-of-range positions give null instead of throwing.
        Challenge item = null;
        if (items != null)
        {
            if (position >= 0 && position < items.size())
            {
                item = items.get(position);
            }
        }
        return item;
    }

    @Override
    public long getItemId(int position)
    {
        // A missing item or a non-numeric challenge id gives -1.
        long id = -1;
        if (items != null && position >= 0 && position < items.size() && items.get(position) != null)
        {
            try
            {
                id = Long.parseLong(items.get(position).getChallengeId());
            }
            catch (NumberFormatException nfe)
            {
            }
        }
        return id;
    }

    public List<Challenge> getItems()
    {
        return items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // The single row counted for an empty list is a text prompt: the code-5 item when loading
        // failed under mShowHeader, the empty-content string otherwise, and the code-3 item
        // without mShowHeader.
        if (items == null || items.size() == 0)
        {
            if (mShowHeader)
            {
                if (mLoadingDataError)
                {
                    return Util.getTextItem(mContext, mInflater, (byte) 5);
                }
                else
                {
                    return Util.getTextItem(mContext, mInflater,
                            ResourcesUtil.getString("gc_challenge_empty_content"));
                }
            }
            else
            {
                return Util.getTextItem(mContext, mInflater, (byte) 3);
            }
        }
        else
        {
            if (position < items.size())
            {
                Challenge item = items.get(position);
                if (item == null)
                {
                    return Util.getTextItem(mContext, mInflater, (byte) 1);
                }
                else
                {
                    ChallengeArenaViewHolder holder = null;
                    // A recycled view without a holder tag, such as a text item from another
                    // branch, cannot be reused, so the row layout is inflated fresh.
                    if (convertView == null || convertView.getTag() == null)
                    {
                        convertView = mInflater.inflate(ResourcesUtil
                                .getLayout("gc_list_item_challenge_arena"), null);
                        holder = new ChallengeArenaViewHolder();
                        holder.iconType = (ImageView) convertView.findViewById(ResourcesUtil
                                .getId("gcIvTypeIcon"));
                        holder.title = (TextView) convertView.findViewById(ResourcesUtil
                                .getId("gcTvTitle"));
                        holder.iconShow = (ImageView) convertView.findViewById(ResourcesUtil
                                .getId("gcIvShow"));
                        convertView.setTag(holder);
                    }
                    else
                    {
                        holder = (ChallengeArenaViewHolder) convertView.getTag();
                    }
                    // The icon and title are set on every call because a reused view still shows
                    // the previous row.
                    getTypeIcon(item, holder.iconType);
                    holder.title.setText(Util.getLinkString(mContext, item.getContent()));
                    return convertView;
                }
            }
            else
            {
                // Positions past the items are the footer row counted when mHasNextPage is true.
                if (mLoadingDataError)
                {
                    return Util.getTextItem(mContext, mInflater, (byte) 5);
                }
                else
                {
                    return Util.getTextItem(mContext, mInflater, (byte) 4);
                }
            }
        }
    }

    /**
     * The list is kept by reference and no refresh is triggered here, so a notify call from the
     * base class must follow.
     */
    public void setItems(List<Challenge> items)
    {
        this.items = items;
    }
}
