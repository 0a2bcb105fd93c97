/*
 * Shows a paged list of users, each row with name, completion date and a count built from the
 * user's medal number, plus status rows for empty, failed and further-page states. getCount
 * reserves one extra row after the users when mHasNextPage is set, and getView draws that slot as
 * a status row. Row views are recycled through a tagged ViewHolder, and each user picture is left
 * to the base adapter's getUserIcon.
 */
package cn.telvebex.gamecommunity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.telvebex.gamecommunity.resource.User;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.Util;

import java.util.List;

public class MedalPlayerAdapter extends BaseListAdapter {

    /**
     * Raw list of User entries set through setItems; a null or empty list yields a single message
     * row.
     */
    private List items;

    public MedalPlayerAdapter(Context ctx) {
        super(ctx);
    }

    /**
     * Counts the users, or 1 for an empty list, and adds one footer slot when another page exists;
     * for example 10 users with mHasNextPage give 11, and position 10 becomes the footer.
     */
    @Override
    public int getCount() {
        int count = 0;
        if (items != null) count = items.size();
        if (count == 0) {
            count = 1;
        } else {
            if (mHasNextPage) count++;
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        if (items != null && position >= 0 && position < items.size()) return items.get(position);
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Parses the user id string with Long.parseLong, so a non-numeric id throws
        // NumberFormatException; invalid positions and null entries return -1.
        if (items != null && position >= 0 && position < items.size() && items.get(position) != null)
            return Long.parseLong(((User) items.get(position)).getUserId());
        return -1;
    }

    public List getItems() {
        return items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        if (items == null || items.size() == 0) {
            // An empty list shows the error text or the friend-medal empty text when mShowHeader
            // is set, otherwise the status row with code 3.
            if (mShowHeader) {
                if (mLoadingDataError) {
                    view = Util.getTextItem(mContext, mInflater, (byte) 5);
                } else {
                    view = Util.getTextItem(mContext, mInflater, ResourcesUtil.getString("gc_medal_friend_empty_content"));
                }
            } else {
                view = Util.getTextItem(mContext, mInflater, (byte) 3);
            }
        } else {
            if (position < items.size()) {
                User user = (User) items.get(position);
                if (user == null) {
                    view = Util.getTextItem(mContext, mInflater, (byte) 1);
                } else {
                    ViewHolder holder = null;
                    // Only tagged views are reused, because status rows are not inflated from the
                    // player layout and have no ViewHolder.
                    if (convertView != null && convertView.getTag() != null) {
                        view = convertView;
                        holder = (ViewHolder) view.getTag();
                    } else {
                        view = mInflater.inflate(ResourcesUtil.getLayout("gc_list_item_medal_player"), null);
                        holder = new ViewHolder();
                        holder.userIcon = (ImageView) view.findViewById(ResourcesUtil.getId("gc_image1"));
                        holder.userName = (TextView) view.findViewById(ResourcesUtil.getId("gc_text1"));
                        holder.updateDate = (TextView) view.findViewById(ResourcesUtil.getId("gc_text2"));
                        holder.userDesc = (TextView) view.findViewById(ResourcesUtil.getId("gc_text3"));
                        view.setTag(holder);
                    }
                    holder.userName.setText(user.getName());
                    holder.updateDate.setText(user.completeDate);
                    // Formats the gc_achievement_desc string with the user's medal number, so the
                    // format string must take exactly that one argument.
                    holder.userDesc.setText(String.format(mContext.getString(ResourcesUtil.getString("gc_achievement_desc")),
                            user.getMedalNum()));
                    getUserIcon(user, holder.userIcon);
                }
            } else {
                // This branch draws the footer slot that getCount adds for mHasNextPage: error
                // text if loading failed, otherwise the status row with code 4.
                if (mLoadingDataError) {
                    view = Util.getTextItem(mContext, mInflater, (byte) 5);
                } else {
                    view = Util.getTextItem(mContext, mInflater, (byte) 4);
                }
            }
        }
        return view;
    }

    public void setItems(List items) {
        this.items = items;
    }

    /**
     * Caches the picture and three text views of gc_list_item_medal_player for recycled rows.
     */
    static final class ViewHolder {
        ImageView userIcon;
        TextView userName;
        TextView updateDate;
        TextView userDesc;
    }

}
