/*
 * Feeds a list view with setting rows, each showing a Config's name, description and a checkbox
 * bound to its isChecked field. Unlike the challenge adapters, getCount adds no trailing row. It
 * adds only a single placeholder row when the list is null or empty. Rows are recycled through a
 * holder stored as the view tag.
 */
package cn.telvebex.gamecommunity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.telvebex.gamecommunity.resource.Config;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.Util;

import java.util.List;

public class ConfigListAdapter extends BaseListAdapter
{

    /**
     * Backing list of Config entries, which may contain null entries. It is set through setItems
     * and returned as the same object by getItems.
     */
    private List items;

    public ConfigListAdapter(Context context)
    {
        super(context);
    }

    /**
     * With 3 items this returns 3. With a null or empty list it returns 1, so the message row is
     * still shown.
     */
    public int getCount()
    {
        int size = 0;
        if (items != null)
            size = items.size();

        if (size == 0)
            size = 1;
        return size;
    }

    public Object getItem(int position)
    {
        return items != null && position >= 0 && position < items.size() ? items.get(position) : null;
    }

    /**
     * Returns the Config id for a real entry. It returns -1 for out-of-range positions, null
     * entries, or when getId throws NumberFormatException.
     */
    public long getItemId(int position)
    {
        if (items != null && position >= 0 && position < items.size() && items.get(position) != null)
        {
            try
            {
                return ((Config) items.get(position)).getId();
            }
            catch (NumberFormatException e)
            {
                return -1;
            }
        }
        else
        {
            return -1;
        }
    }

    public List getItems()
    {
        return items;
    }

    /**
     * For an empty list, the row is text item 2, text item 5 on a loading error, or text item 3
     * without a header. A null entry gives text item 1, and a real entry gives a recycled setting
     * row.
     */
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view;
        if (items == null || items.size() == 0)
        {
            if (mShowHeader)
            {
                if (mLoadingDataError)
                {
                    view = Util.getTextItem(mContext, mInflater, (byte) 5);
                }
                else
                {
                    view = Util.getTextItem(mContext, mInflater, (byte) 2);
                }
            }
            else
            {
                view = Util.getTextItem(mContext, mInflater, (byte) 3);
            }
        }
        else if (position < items.size())
        {
            Config item = (Config) items.get(position);
            if (item == null)
            {
                view = Util.getTextItem(mContext, mInflater, (byte) 1);
            }
            else
            {
                ConfigListAdapter$ViewHolder holder;
                // Only a tagged recycled view is reused. Otherwise the row is inflated and its
                // three views are stored as the tag.
                if (convertView == null || convertView.getTag() == null)
                {
                    view = mInflater.inflate(ResourcesUtil.getLayout("gc_list_item_setting"), null);
                    holder = new ConfigListAdapter$ViewHolder();
                    holder.configName = (TextView) view.findViewById(ResourcesUtil.getId("gcTvConfigName"));
                    holder.configDesc = (TextView) view.findViewById(ResourcesUtil.getId("gcTvConfigDesc"));
                    holder.configValue = (CheckBox) view.findViewById(ResourcesUtil.getId("gcIvSetting"));
                    view.setTag(holder);
                }
                else
                {
                    view = convertView;
                    holder = (ConfigListAdapter$ViewHolder) view.getTag();
                }
                holder.configName.setText(item.getConfigName());
                holder.configDesc.setText(item.getDescription());
                // The checkbox is set from isChecked on every bind because a recycled row keeps
                // its previous state. This adapter does not write checkbox changes back to the
                // Config.
                holder.configValue.setChecked(item.isChecked);
            }
        }
        else
        {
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
