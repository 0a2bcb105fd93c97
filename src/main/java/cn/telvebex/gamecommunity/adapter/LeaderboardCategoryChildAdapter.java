/*
 * Draws the nested entries of a leaderboard category as rows that show only the entry title. It
 * follows the same contract as the parent adapter: setItems supplies the list, a null or empty
 * list still counts as one placeholder row, and getView reuses rows through a tagged ViewHolder.
 */
package cn.telvebex.gamecommunity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.telvebex.gamecommunity.resource.LeaderboardCategory;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.Util;

import java.util.List;

public class LeaderboardCategoryChildAdapter extends BaseListAdapter
{
    private List items;

    public LeaderboardCategoryChildAdapter(Context context)
    {
        super(context);
    }

    public int getCount()
    {
        int length = items == null ? 0 : items.size();
        // An empty or null list counts as one row so that the placeholder is shown.
        return length == 0 ? 1 : length;
    }

    public Object getItem(int position)
    {
        return items == null || position < 0 || position >= items.size() ? null : items.get(position);
    }

    public long getItemId(int position)
    {
        if (items == null || position < 0 || position >= items.size() || items.get(position) == null) return -1;
        try
        {
            // The id is parsed from the leaderboard id string: "42" gives 42, while a non-numeric
            // or null string makes Long.parseLong throw NumberFormatException, which is mapped to
            // -1.
            return Long.parseLong(((LeaderboardCategory) items.get(position)).getLeaderboardId());
        }
        catch (NumberFormatException e)
        {
            return -1;
        }
    }

    public List getItems()
    {
        return items;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (items == null || items.size() == 0)
        {
            // Unlike the parent adapter, the header case here shows the gc_empty_content string
            // resource instead of a coded text item.
            return mShowHeader ? (mLoadingDataError ? Util.getTextItem(mContext, mInflater, (byte) 5) : Util.getTextItem(mContext, mInflater, ResourcesUtil.getString("gc_empty_content"))) : Util.getTextItem(mContext, mInflater, (byte) 3);
        }
        else if (position < items.size())
        {
            LeaderboardCategory category = (LeaderboardCategory) items.get(position);
            if (category == null) return Util.getTextItem(mContext, mInflater, (byte) 1);
            ViewHolder viewHolder = null;
            if (convertView == null || convertView.getTag() == null)
            {
                convertView = mInflater.inflate(ResourcesUtil.getLayout("gc_list_item_leaderboard_child"), null);
                viewHolder = new ViewHolder();
                viewHolder.tvContent = (TextView) convertView.findViewById(ResourcesUtil.getId("gcTvTitle"));
                convertView.setTag(viewHolder);
            }
            else
            {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Only the title is rebound, since it is the row's only view.
            viewHolder.tvContent.setText(category.getTitle());
            return convertView;
        }
        else
        {
            // 加载中
            return mLoadingDataError ? Util.getTextItem(mContext, mInflater, (byte) 5) : Util.getTextItem(mContext, mInflater, (byte) 4);
        }
    }

    public void setItems(List items)
    {
        this.items = items;
    }

    static final class ViewHolder
    {
        TextView tvContent;
    }
}
