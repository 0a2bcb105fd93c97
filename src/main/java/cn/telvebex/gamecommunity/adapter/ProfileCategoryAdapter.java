/*
 * Shows a fixed profile menu from two parallel arrays, each row pairing a title and a description
 * taken by position. The values are passed to TextView.setText(int), so they are string resource
 * ids. The row count comes from the title array alone.
 */
package cn.telvebex.gamecommunity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.telvebex.gamecommunity.utility.ResourcesUtil;

public class ProfileCategoryAdapter extends BaseListAdapter {

    private int[] mTitle;
    /**
     * Must be at least as long as mTitle, otherwise getView throws ArrayIndexOutOfBoundsException
     * on the later rows.
     */
    private int[] mContent;

    public ProfileCategoryAdapter(Context context, int[] title, int[] content) {
        super(context);
        this.mTitle = title;
        this.mContent = content;
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed title resource id rather than text.
        return mTitle[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        return mTitle.length;
    }

    static final class ViewHolder {

        TextView title;
        TextView content;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row;
        ViewHolder holder;
        // Rows without a ViewHolder tag are inflated fresh; tagged recycled rows reuse their
        // cached views.
        if (convertView == null || convertView.getTag() == null) {
            row = mInflater.inflate(ResourcesUtil.getLayout("gc_list_item_profile"), null);
            holder = new ViewHolder();
            holder.title = (TextView) row.findViewById(ResourcesUtil.getId("gcTvCategoryTitle"));
            holder.content = (TextView) row.findViewById(ResourcesUtil.getId("gcTvCategoryDesc"));
            row.setTag(holder);
        } else {
            row = convertView;
            holder = (ViewHolder) row.getTag();
        }
        holder.title.setText(mTitle[position]);
        holder.content.setText(mContent[position]);
        return row;
    }
}
