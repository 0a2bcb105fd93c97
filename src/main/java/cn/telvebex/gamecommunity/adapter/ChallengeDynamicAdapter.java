/*
 * Feeds challenges to a list view as text-only rows showing each challenge's content as link text.
 * Every adapter method reads the items list passed to setItems. getCount adds one footer row when
 * mHasNextPage is set. A null or empty list becomes one prompt row chosen by mShowHeader and
 * mLoadingDataError.
 */
package cn.telvebex.gamecommunity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.telvebex.gamecommunity.resource.Challenge;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.Util;

import java.util.List;

public class ChallengeDynamicAdapter extends BaseListAdapter
{

    private List<Challenge> items;

    public ChallengeDynamicAdapter(Context context)
    {
        super(context);
    }

    @Override
    public int getCount()
    {
        // Empty or null lists still count one row for the prompt. Otherwise a pending next page
        // adds one, so 5 items gives 6.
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
        // Footer and out-of-range positions return null rather than throwing.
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
        // Missing items and non-numeric challenge ids both give -1.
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

    public View getView(int position, View convertView, ViewGroup parent)
    {
        // With no items, the only row is a prompt: the code-5 item after a failed load under
        // mShowHeader, the empty-dynamic string otherwise, or the code-3 item without mShowHeader.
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
                            ResourcesUtil.getString("gc_challenge_empty_dynamic"));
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
                    ChallengeDynamicViewHolder holder = null;
                    // Text items returned by other branches carry no holder tag, so such a
                    // convertView is replaced by a freshly inflated row.
                    if (convertView == null || convertView.getTag() == null)
                    {
                        convertView = mInflater.inflate(ResourcesUtil
                                .getLayout("gc_list_item_challenge_dynamic"), null);
                        holder = new ChallengeDynamicViewHolder();
                        holder.tvContent = (TextView) convertView.findViewById(ResourcesUtil
                                .getId("gcTvContent"));
                        convertView.setTag(holder);
                    }
                    else
                    {
                        holder = (ChallengeDynamicViewHolder) convertView.getTag();
                    }
                    holder.tvContent.setText(Util.getLinkString(mContext, item.getContent()));
                    return convertView;
                }
            }
            else
            {
                // This is the footer row, present only while mHasNextPage is true.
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
     * Keeps the caller's list by reference and does not refresh the view itself.
     */
    public void setItems(List<Challenge> items)
    {
        this.items = items;
    }
}
