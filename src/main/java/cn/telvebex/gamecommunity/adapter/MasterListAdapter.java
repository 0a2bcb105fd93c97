/*
 * Lists the users ranked as masters, and each row shows an icon, a name, a level, a title, master
 * points and a signature. The layout of each row depends on mMasterType, set through
 * setMasterType, which decides whether the points text or the medal strip is visible, so it needs
 * setting before the rows are drawn. Rows reuse ViewHolder-tagged views. A null or empty item list
 * yields one placeholder row, which shows the gc_master_empty_content string when mShowHeader is
 * set.
 */
package cn.telvebex.gamecommunity.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.telvebex.gamecommunity.resource.User;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.Util;

import java.util.List;

public class MasterListAdapter extends BaseListAdapter
{
    private List items;
    /**
     * getView compares this value against ACHIEVEMENT_MASTER, CHALLENGE_MASTER, MEDAL_MASTER and
     * SCORE_MASTER; it stays null until setMasterType runs.
     */
    private String mMasterType;

    public MasterListAdapter(Context context)
    {
        super(context);
    }

    public int getCount()
    {
        int length = items == null ? 0 : items.size();
        // A null or empty list counts as one row, which getView fills with the placeholder.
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
            // The row id is the user's id; a missing position or a null entry gives -1.
            return ((User) items.get(position)).getId();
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

    public String getMasterType()
    {
        return mMasterType;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (items == null || items.size() == 0)
        {
            return mShowHeader ? (mLoadingDataError ? Util.getTextItem(mContext, mInflater, (byte) 5) : Util.getTextItem(mContext, mInflater, ResourcesUtil.getString("gc_master_empty_content"))) : Util.getTextItem(mContext, mInflater, (byte) 3);
        }
        else if (position < items.size())
        {
            User user = (User) items.get(position);
            if (user == null) return Util.getTextItem(mContext, mInflater, (byte) 1);
            ViewHolder viewHolder = null;
            if (convertView == null || convertView.getTag() == null)
            {
                convertView = mInflater.inflate(ResourcesUtil.getLayout("gc_list_item_master"), null);
                viewHolder = new ViewHolder();
                viewHolder.icon = (ImageView) convertView.findViewById(ResourcesUtil.getId("gcIvUserIcon"));
                viewHolder.userName = (TextView) convertView.findViewById(ResourcesUtil.getId("gcTvUserName"));
                viewHolder.userLevel = (TextView) convertView.findViewById(ResourcesUtil.getId("gcTvUserLevel"));
                viewHolder.userTitle = (TextView) convertView.findViewById(ResourcesUtil.getId("gcTvUserMedal"));
                viewHolder.userData = (TextView) convertView.findViewById(ResourcesUtil.getId("gcTvUserData"));
                viewHolder.userDesc = (TextView) convertView.findViewById(ResourcesUtil.getId("gcTvUserDesc"));
                viewHolder.userMedal = (LinearLayout) convertView.findViewById(ResourcesUtil.getId("gcLnlUserMedal"));
                convertView.setTag(viewHolder);
            }
            else
            {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            getUserIcon(user, viewHolder.icon);
            viewHolder.userName.setText(user.getName());
            // An empty or null level clears the text so that a recycled row does not keep the
            // previous user's level; a level of "12" is put into the gc_profile_level_2 format
            // string.
            if (!TextUtils.isEmpty(user.getLevel()))
            {
                viewHolder.userLevel.setText(String.format(mContext.getString(ResourcesUtil.getString("gc_profile_level_2")), user.getLevel()));
            }
            else
            {
                viewHolder.userLevel.setText("");
            }
            viewHolder.userTitle.setText(user.getUserTitle());
            viewHolder.userData.setText(user.getMasterPoint());
            viewHolder.userDesc.setText(user.getStateDescription());
            // Achievement and challenge masters show the points text, medal masters show the medal
            // strip instead, and score masters show neither; any other value, null included,
            // changes neither view, so a recycled row keeps its earlier visibility.
            if ("ACHIEVEMENT_MASTER".equals(mMasterType))
            {
                viewHolder.userData.setVisibility(View.VISIBLE);
                viewHolder.userMedal.setVisibility(View.GONE);
            }
            else if ("CHALLENGE_MASTER".equals(mMasterType))
            {
                viewHolder.userData.setVisibility(View.VISIBLE);
                viewHolder.userMedal.setVisibility(View.GONE);
            }
            else if ("MEDAL_MASTER".equals(mMasterType))
            {
                viewHolder.userData.setVisibility(View.GONE);
                viewHolder.userMedal.setVisibility(View.VISIBLE);
            }
            else if ("SCORE_MASTER".equals(mMasterType))
            {
                viewHolder.userData.setVisibility(View.GONE);
                viewHolder.userMedal.setVisibility(View.GONE);
            }
            return convertView;
        }
        else
        {
            // 加载中
            return mLoadingDataError ? Util.getTextItem(mContext, mInflater, (byte) 5) : Util.getTextItem(mContext, mInflater, (byte) 4);
        }
    }

    /**
     * Replaces the list reference only; this call does not refresh the list.
     */
    public void setItems(List items)
    {
        this.items = items;
    }

    public void setMasterType(String masterType)
    {
        mMasterType = masterType;
    }

    /**
     * Holds the row's child views so that they are looked up only once, when the row is inflated.
     */
    static final class ViewHolder
    {
        ImageView icon;
        TextView userName;
        TextView userLevel;
        /**
         * 称号
         */
        TextView userTitle;
        /**
         * Shows getMasterPoint() and is hidden for medal and score masters.
         */
        TextView userData;
        /**
         * Made visible only for medal masters.
         */
        LinearLayout userMedal;
        // 个性签名
        TextView userDesc;
    }
}
