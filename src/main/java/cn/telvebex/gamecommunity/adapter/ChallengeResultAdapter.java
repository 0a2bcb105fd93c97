/*
 * Feeds challenge results to a list view, one row per challenge with its content as link text and
 * a detail button. Every adapter method reads the items list passed to setItems. getCount adds a
 * footer row when mHasNextPage is set. A null or empty list is shown as one prompt row chosen by
 * mShowHeader and mLoadingDataError.
 */
package cn.telvebex.gamecommunity.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.telvebex.gamecommunity.activity.BaseActivity;
import cn.telvebex.gamecommunity.resource.Challenge;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.Util;

import java.util.List;

public class ChallengeResultAdapter extends BaseListAdapter
{

    private List<Challenge> items;

    public ChallengeResultAdapter(BaseActivity baseActivity)
    {
        super(baseActivity);
    }

    @Override
    public int getCount()
    {
        // A null or empty list still counts one row so the prompt can be drawn. Otherwise a next
        // page adds a footer, so 8 items with mHasNextPage true gives 9.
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
        // Footer and out-of-range positions return null.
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
        // A missing item or a non-numeric challenge id yields -1 instead of an exception.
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
        // The single row for an empty list is the code-5 item after a failed load under
        // mShowHeader, the result-empty string otherwise, or the code-3 item when mShowHeader is
        // false.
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
                            ResourcesUtil.getString("gc_challenge_result_empty_content"));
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
                    ChallengeResultViewHolder holder = null;
                    // A convertView with no holder tag came from a text-item branch and cannot be
                    // rebound, so a new row is inflated.
                    if (convertView == null || convertView.getTag() == null)
                    {
                        convertView = mInflater.inflate(ResourcesUtil
                                .getLayout("gc_list_item_challenge_result"), null);
                        holder = new ChallengeResultViewHolder();
                        holder.content = (TextView) convertView.findViewById(ResourcesUtil
                                .getId("gcTvContent"));
                        holder.viewSituation = (Button) convertView.findViewById(ResourcesUtil
                                .getId("gcBtnViewDetail"));
                        convertView.setTag(holder);
                    }
                    else
                    {
                        holder = (ChallengeResultViewHolder) convertView.getTag();
                    }
                    holder.content.setText(Util.getLinkString(mContext, item.getContent()));
                    // The detail button is hidden for challenge type 0 and shown for every other
                    // type. It is set on each bind because a reused row keeps the old visibility.
                    holder.viewSituation.setVisibility(item.getChallengeType() == 0 ? View.GONE
                            : View.VISIBLE);
                    return convertView;
                }
            }
            else
            {
                // Positions past the items are the footer row counted while mHasNextPage is true.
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
     * Stores the list by reference without refreshing, so a notify call is needed for the view to
     * change.
     */
    public void setItems(List<Challenge> items)
    {
        this.items = items;
    }
}
