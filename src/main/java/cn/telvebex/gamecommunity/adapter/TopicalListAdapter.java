/*
 * Turns a list of Topical objects into list rows: one row per topic plus a trailing row when a
 * next page exists, or a single message row when the list is null or empty. Text, counts and dates
 * are bound directly, while each poster icon comes from a soft-reference bitmap cache, the local
 * database, or a profile request that reports back to this adapter. The list is replaced through
 * setItems; the cache and the header, paging, busy and error flags are inherited from the base
 * adapter.
 */
package cn.telvebex.gamecommunity.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.telvebex.gamecommunity.db.DBHelper;
import cn.telvebex.gamecommunity.resource.Topical;
import cn.telvebex.gamecommunity.resource.User;
import cn.telvebex.gamecommunity.utility.Const;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.Util;

import java.lang.ref.SoftReference;
import java.util.List;

public class TopicalListAdapter extends BaseListAdapter {

  /**
   * Raw list of Topical entries; it may be null or hold null entries, and getView handles both.
   */
  private List items;

  public TopicalListAdapter(Context context) {
    super(context);
  }

  /**
   * Uses a live cached bitmap if there is one. Otherwise it shows the placeholder and, unless
   * busy, loads the picture from the database or requests the profile with this adapter as
   * callback. The placeholder is set when the topic, its user id or its profile URL is empty.
   */
  private void getIcon(Topical topical, ImageView icon) {
    if (null != topical && !TextUtils.isEmpty(topical.getUserId())
        && !TextUtils.isEmpty(topical.getProfileUrl())) {
      // A cached reference whose bitmap was collected is removed, so the code falls through to the
      // placeholder and a reload.
      if (mSoftBitmapCache.containsKey(topical.getProfileUrl())) {
        if (((SoftReference) mSoftBitmapCache.get(topical.getProfileUrl())).get() != null) {
          icon.setImageBitmap((Bitmap) ((SoftReference) mSoftBitmapCache.get(topical
              .getProfileUrl())).get());
          return;
        } else {
          mSoftBitmapCache.remove(topical.getProfileUrl());
        }
      }
      icon.setImageResource(Const.IMG_USER);
      // While busy, no database read or request starts, and the row keeps the placeholder until it
      // is bound again.
      if (!isBusy()) {
        User user = DBHelper.getHelper(mContext).getUserById(topical.getUserId());
        if (null != user && null != user.getProfileBlob()) {
          Bitmap bitmap = Util.getBitmapFromBytes(user.getProfileBlob());
          mSoftBitmapCache.put(user.getProfilePictureUrl(), new SoftReference(bitmap));
          icon.setImageBitmap(bitmap);
        } else if (null == user) {
          clearCache();
          User.getUserProfiles(mContext, this, new User(topical.getUserId(), topical.getProfileUrl()),
              true);
        } else if (null == user.getProfileBlob()) {
          clearCache();
          User.getUserProfiles(mContext, this, new User(topical.getUserId(), topical.getProfileUrl()),
            false);
        }
      }
    } else {
      icon.setImageResource(Const.IMG_USER);
    }
  }

  @Override
  public int getCount() {
    int result = 0;
    if (null != items) result = items.size();
    // Example: 10 topics with mHasNextPage give 11 rows, the extra one at position 10 being the
    // footer; zero or null items still give 1 row, so the empty message shows.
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
    // -1 marks rows that hold no topic: the footer, the message row or a null entry.
    long itemId = -1;
    if (null != items && position >= 0 && position < items.size() && null != items.get(position)) {
      itemId = ((Topical) items.get(position)).getId();
    }
    return itemId;
  }

  public List getItems() {
    return items;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    TopicalListAdapter$ViewHolder holder = null;
    View view = null;
    // For an empty list there is one message row, chosen by mShowHeader and mLoadingDataError;
    // with the header shown and no error, it shows the empty-topic string.
    if (null == items || items.size() == 0) {
      if (mShowHeader) {
        if (mLoadingDataError) {
          view = Util.getTextItem(mContext, mInflater, (byte) 5);
        } else {
          view =
              Util.getTextItem(mContext, mInflater,
                  ResourcesUtil.getString("gc_topical_empty_content"));
        }
      } else {
        view = Util.getTextItem(mContext, mInflater, (byte) 3);
      }
    } else if (position < items.size()) {
      Topical topical = (Topical) items.get(position);
      if (null == topical) {
        // A null entry in the list renders as a text item instead of a topic row.
        view = Util.getTextItem(mContext, mInflater, (byte) 1);
      } else {
        // A recycled view without a holder tag is not reused, so a fresh topic row is inflated.
        if (convertView == null || convertView.getTag() == null) {
          view = mInflater.inflate(ResourcesUtil.getLayout("gc_list_item_topic"), null);
          holder = new TopicalListAdapter$ViewHolder();
          holder.content = (TextView) view.findViewById(ResourcesUtil.getId("gcTvContent"));
          holder.responseNum = (TextView) view.findViewById(ResourcesUtil.getId("gcTvReplyCount"));
          holder.createDate = (TextView) view.findViewById(ResourcesUtil.getId("gcTvCreateDate"));
          holder.icon = (ImageView) view.findViewById(ResourcesUtil.getId("gcIvUserIcon"));
          view.setTag(holder);
        } else {
          holder = (TopicalListAdapter$ViewHolder) convertView.getTag();
          view = convertView;
        }
        getIcon(topical, holder.icon);
        holder.content.setText(topical.getContent());
        // The resource string serves as a format pattern that receives the reply count; the date
        // line below does the same with the short date.
        holder.responseNum.setText(String.format(
            mContext.getString(ResourcesUtil.getString("gc_topical_responseNum")),
            topical.getResponseNum()));
        holder.createDate.setText(String.format(
            mContext.getString(ResourcesUtil.getString("gc_topical_lastDate")),
            Util.getShortDate(topical.getLastDate())));
      }
    } else {
      // A position past the last topic is the footer that getCount adds when a next page exists;
      // it shows the error item if loading failed.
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
