/*
 * Turns a list of User objects into list rows with the same layout rules as the topic list: one
 * row per user, a trailing row when a next page exists, and a single message row when the list is
 * null or empty. Each user row shows the name and state description and hands its icon view to the
 * inherited getUserIcon.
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

public class UserListAdapter extends BaseListAdapter {

  private List items;

  public UserListAdapter(Context context) {
    super(context);
  }

  @Override
  public int getCount() {
    int result = 0;
    if (null != items) result = items.size();
    // Example: 3 users with mHasNextPage give 4 rows; an empty or null list gives 1 row.
    if (0 == result) {
      result = 1;
    } else {
      if (mHasNextPage) result++;
    }
    return result;
  }

  @Override
  public Object getItem(int position) {
    if (null != items && position >= 0 && position < items.size()) {
      return items.get(position);
    }
    return null;
  }

  @Override
  public long getItemId(int position) {
    // -1 is returned for the footer, the message row or a null entry.
    long itemId = -1;
    if (null != items && position >= 0 && position < items.size() && null != items.get(position)) {
      // The user id string must parse as a long; otherwise Long.parseLong throws
      // NumberFormatException.
      itemId = Long.parseLong(((User) items.get(position)).getUserId());
    }
    return itemId;
  }

  public List getItems() {
    return items;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    UserListAdapter$ViewHolder holder = null;
    View view = null;
    // With the header shown and no error, the friend-empty string is shown; the other cases use
    // numbered text items.
    if (null == items || items.size() == 0) {
      if (mShowHeader) {
        if (mLoadingDataError) {
          view = Util.getTextItem(mContext, mInflater, (byte) 5);
        } else {
          view =
              Util.getTextItem(mContext, mInflater,
                  ResourcesUtil.getString("gc_friend_empty_content"));
        }
      } else {
        view = Util.getTextItem(mContext, mInflater, (byte) 3);
      }
    } else if (position < items.size()) {
      User user = (User) items.get(position);
      if (null == user) {
        view = Util.getTextItem(mContext, mInflater, (byte) 1);
      } else {
        // A recycled view without a holder tag is not reused, so a fresh user row is inflated.
        if (convertView == null || convertView.getTag() == null) {
          view = mInflater.inflate(ResourcesUtil.getLayout("gc_list_item_user"), null);
          holder = new UserListAdapter$ViewHolder();
          holder.icon = (ImageView) view.findViewById(ResourcesUtil.getId("gcIvUserIcon"));
          holder.name = (TextView) view.findViewById(ResourcesUtil.getId("gcTvUserName"));
          holder.info = (TextView) view.findViewById(ResourcesUtil.getId("gcTvUserInfo"));
          view.setTag(holder);
        } else {
          holder = (UserListAdapter$ViewHolder) convertView.getTag();
          view = convertView;
        }
        holder.name.setText(user.getName());
        holder.info.setText(user.getStateDescription());

        getUserIcon(user, holder.icon);
      }
    } else {
      // A position past the last user is the footer row, which shows the error item when loading
      // failed.
      if (mLoadingDataError) {
        view = Util.getTextItem(mContext, mInflater, (byte) 5);
      } else {
        view = Util.getTextItem(mContext, mInflater, (byte) 4);
      }
    }
    return view;
  }

  public void setItems(List items) {
    this.items = items;
  }
}
