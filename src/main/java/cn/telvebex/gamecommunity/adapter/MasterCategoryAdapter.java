/*
 * Lists master categories, where each row shows a type icon, a title and a description. getView
 * binds a MasterCategory to a recycled row via ViewHolder and calls getTypeIcon for the icon.
 * getTypeIcon reads the shared CommunityActivity.sCategory map, keyed by the category key, and
 * either decodes cached bytes or starts a fetch with this adapter passed in. Items come from
 * setItems, and a null or empty list still yields one placeholder row.
 */
package cn.telvebex.gamecommunity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.telvebex.gamecommunity.activity.CommunityActivity;
import cn.telvebex.gamecommunity.resource.Category;
import cn.telvebex.gamecommunity.resource.MasterCategory;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.Util;

import java.util.List;

public class MasterCategoryAdapter extends BaseListAdapter
{
    /**
     * Holds MasterCategory objects; a null entry is drawn as a text item instead of failing.
     */
    private List items;

    public MasterCategoryAdapter(Context context)
    {
        super(context);
    }

    /**
     * Looks up "MasterType" plus the category key in CommunityActivity.sCategory; key "7" gives
     * "MasterType7". Cached bytes are decoded at once. Otherwise the fetch starts with this
     * adapter passed along. The image is cleared first, so a missing entry leaves it empty.
     */
    private void getTypeIcon(String id, ImageView iconView)
    {
        iconView.setImageDrawable(null);
        Category type = CommunityActivity.sCategory.get("MasterType" + id);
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
        int length = items == null ? 0 : items.size();
        // An empty or null list counts as one row so getView can show its placeholder; two
        // categories give 2.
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
            // The row id is the category's own id, while the icon lookup in getView uses the
            // category key instead.
            return ((MasterCategory) items.get(position)).getId();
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
            // With no items, the placeholder depends on mShowHeader and, when that flag is set, on
            // whether loading failed.
            return mShowHeader ? (mLoadingDataError ? Util.getTextItem(mContext, mInflater, (byte) 5) : Util.getTextItem(mContext, mInflater, (byte) 2)) : Util.getTextItem(mContext, mInflater, (byte) 3);
        }
        else if (position < items.size())
        {
            MasterCategory category = (MasterCategory) items.get(position);
            if (category == null) return Util.getTextItem(mContext, mInflater, (byte) 1);
            ViewHolder viewHolder = null;
            // A row is inflated only when no tagged ViewHolder can be reused.
            if (convertView == null || convertView.getTag() == null)
            {
                convertView = mInflater.inflate(ResourcesUtil.getLayout("gc_list_item_master_category"), null);
                viewHolder = new ViewHolder();
                viewHolder.iconType = (ImageView) convertView.findViewById(ResourcesUtil.getId("gcIvCategoryIcon"));
                viewHolder.title = (TextView) convertView.findViewById(ResourcesUtil.getId("gcTvCategoryTitle"));
                viewHolder.content = (TextView) convertView.findViewById(ResourcesUtil.getId("gcTvCategoryDesc"));
                convertView.setTag(viewHolder);
            }
            else
            {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Icon, title and description are all rebound because a recycled row may still hold
            // another category's content.
            getTypeIcon(category.getCategoryKey(), viewHolder.iconType);
            viewHolder.title.setText(category.getTitle());
            viewHolder.content.setText(category.getDescription());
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
        ImageView iconType;
        TextView title;
        TextView content;
    }
}
