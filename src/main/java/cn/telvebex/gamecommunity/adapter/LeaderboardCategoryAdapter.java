/*
 * Feeds a ListView of leaderboard categories, where each row shows a type icon, a title, a
 * description and a nested list of child entries that can be expanded. getView binds a
 * LeaderboardCategory to a reused row through ViewHolder. The arrow's click handler flips the
 * category's expanded flag and calls notifyDataSetChanged, so the rows are rebuilt with the nested
 * list shown or hidden. Tapping a nested entry opens LeaderboardScoreActivity with that entry's
 * type and id. Items come from setItems, and a null or empty list still yields one placeholder row
 * whose text depends on the inherited mShowHeader and mLoadingDataError flags.
 */
package cn.telvebex.gamecommunity.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.telvebex.gamecommunity.activity.CommunityActivity;
import cn.telvebex.gamecommunity.activity.LeaderboardScoreActivity;
import cn.telvebex.gamecommunity.resource.Category;
import cn.telvebex.gamecommunity.resource.LeaderboardCategory;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.Util;

import java.util.List;

public class LeaderboardCategoryAdapter extends BaseListAdapter
{
    /**
     * Holds LeaderboardCategory objects, or null before setItems is called; a null entry is drawn
     * as a text item instead of failing.
     */
    private List items;

    public LeaderboardCategoryAdapter(Context context)
    {
        super(context);
    }

    /**
     * The icon comes from the shared CommunityActivity.sCategory map, keyed by "LeaderboardType"
     * plus the type; type 3 gives "LeaderboardType3". The image is cleared first, so with no entry
     * it stays empty.
     */
    private void getTypeIcon(LeaderboardCategory category, ImageView iconView)
    {
        iconView.setImageDrawable(null);
        Category type = CommunityActivity.sCategory.get("LeaderboardType" + category.getLeaderboardType());
        if (type != null)
        {
            if (type.getBlob() != null)
            {
                iconView.setImageBitmap(Util.getBitmapFromBytes(type.getBlob()));
            }
            else
            {
                Category.getCategoryIcon(mContext, this, type);
            }
        }
    }

    public int getCount()
    {
        // Never reports zero rows: a null or empty list counts as 1 so getView can draw its
        // placeholder, while three categories give 3.
        int length = items == null ? 0 : items.size();
        return length == 0 ? 1 : length;
    }

    public Object getItem(int position)
    {
        // An out-of-range position, including the single placeholder row of an empty list, gives
        // null instead of throwing.
        return items == null || position < 0 || position >= items.size() ? null : items.get(position);
    }

    public long getItemId(int position)
    {
        // The id is the category's leaderboard type, so two categories of the same type share an
        // id; a missing position or a null entry gives -1.
        if (items == null || position < 0 || position >= items.size() || items.get(position) == null) return -1;
        try
        {
            return ((LeaderboardCategory) items.get(position)).getLeaderboardType();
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
            // With no items, the text item depends on mShowHeader and, when that flag is set, also
            // on whether loading failed.
            return mShowHeader ? (mLoadingDataError ? Util.getTextItem(mContext, mInflater, (byte) 5) : Util.getTextItem(mContext, mInflater, (byte) 2)) : Util.getTextItem(mContext, mInflater, (byte) 3);
        }
        else if (position < items.size())
        {
            final LeaderboardCategory category = (LeaderboardCategory) items.get(position);
            if (category == null) return Util.getTextItem(mContext, mInflater, (byte) 1);
            ViewHolder viewHolder = null;
            // A recycled view is reused only when it carries a ViewHolder tag; a view without one
            // is inflated afresh.
            if (convertView == null || convertView.getTag() == null)
            {
                convertView = mInflater.inflate(ResourcesUtil.getLayout("gc_list_item_leaderboard"), null);
                viewHolder = new ViewHolder();
                viewHolder.iconType = (ImageView) convertView.findViewById(ResourcesUtil.getId("gcIvCategoryIcon"));
                viewHolder.title = (TextView) convertView.findViewById(ResourcesUtil.getId("gcTvCategoryTitle"));
                viewHolder.content = (TextView) convertView.findViewById(ResourcesUtil.getId("gcTvCategoryDesc"));
                viewHolder.iconShow = (ImageView) convertView.findViewById(ResourcesUtil.getId("gcIvShow"));
                viewHolder.control = (LinearLayout) convertView.findViewById(ResourcesUtil.getId("gcLnlItems"));
                viewHolder.subItems = (ListView) convertView.findViewById(ResourcesUtil.getId("gcLvItems"));
                convertView.setTag(viewHolder);
            }
            else
            {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Every field is rebound on each call because the recycled row may have been showing
            // another category.
            getTypeIcon(category, viewHolder.iconType);
            viewHolder.title.setText(category.getTitle());
            viewHolder.content.setText(category.getDescription());
            viewHolder.control.setVisibility(category.isExpanse() ? View.VISIBLE : View.GONE);
            // When the leaf value is 0, the right arrow is shown and its click does nothing;
            // otherwise the arrow points up while the category is expanded and down while it is
            // collapsed, matching the visibility set on the control above.
            if (category.getLeafNode() == 0)
            {
                viewHolder.iconShow.setBackgroundDrawable(ResourcesUtil.getDrawable("gc_icon_arrow_right"));
            }
            else if (category.isExpanse())
            {
                viewHolder.iconShow.setBackgroundDrawable(ResourcesUtil.getDrawable("gc_icon_arrow_up"));
            }
            else
            {
                viewHolder.iconShow.setBackgroundDrawable(ResourcesUtil.getDrawable("gc_icon_arrow_down"));
            }
            // A fresh listener is set on each bind so the click acts on this position's category,
            // not on whatever category the recycled row last held.
            viewHolder.iconShow.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View view)
                {
                    // only non-leaf categories can be expanded or collapsed
                    if (category.getLeafNode() != 0)
                    {
                        category.setIsExpanse(!category.isExpanse());
                        notifyDataSetChanged();
                    }
                }
            });
            // The nested ListView is sized after its adapter is set, because the sizing helper
            // works on the children that adapter supplies; the sizing is redone on every bind,
            // even while the control is hidden.
            viewHolder.subItems.setAdapter(category.getAdapter());
            Util.setListViewHeightBasedOnChildren(viewHolder.subItems);
            viewHolder.subItems.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                public void onItemClick(AdapterView parent, View view, int position, long id)
                {
                    // The clicked item comes from the nested adapter, so the extras describe the
                    // child entry, not this parent category; a null item is ignored.
                    LeaderboardCategory temp = (LeaderboardCategory) parent.getItemAtPosition(position);
                    if (temp == null) return;
                    Intent intent = new Intent(mContext, LeaderboardScoreActivity.class);
                    intent.putExtra("leaderboard_type", temp.getLeaderboardType());
                    intent.putExtra("leaderboard_id", temp.getLeaderboardId());
                    mContext.startActivity(intent);
                }
            });
            return convertView;
        }
        else
        {
            // 加载中
            return mLoadingDataError ? Util.getTextItem(mContext, mInflater, (byte) 5) : Util.getTextItem(mContext, mInflater, (byte) 4);
        }
    }

    /**
     * Only swaps the list reference; this call does not refresh the list.
     */
    public void setItems(List items)
    {
        this.items = items;
    }

    /**
     * Caches the row's child views so findViewById runs only when a row is first inflated.
     */
    static final class ViewHolder
    {
        ImageView iconType;
        TextView title;
        TextView content;
        ImageView iconShow;
        LinearLayout control;
        ListView subItems;
    }
}
