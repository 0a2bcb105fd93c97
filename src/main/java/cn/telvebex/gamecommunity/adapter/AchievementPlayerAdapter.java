/*
 * Lists the players tied to an achievement, showing each User's name, a formatted completed-count
 * text, a feint total, an optional completion date, and an avatar loaded through the inherited
 * getUserIcon. As in the other adapters, an empty or null list becomes one text row chosen by
 * mShowHeader and mLoadingDataError. When mHasNextPage is set, getCount adds one row past the
 * items, and getView draws that row as a text item.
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

public class AchievementPlayerAdapter extends BaseListAdapter {

	/**
	 * Raw list cast to User in getView and getItemId. A null entry is drawn as a text row.
	 */
	private List items;

	public AchievementPlayerAdapter(Context context) {
		super(context);
	}

	private static final class ViewHolder {

		ImageView icon;
		TextView name;
		TextView desc;
		TextView feint;
		TextView completeDate;
		LinearLayout unlockTime;
	}

	@Override
	public int getCount() {
		int count = 0;
		if (items != null) {
			count = items.size();
		}
		if (count == 0) {
			return 1; // 显示EMPTY项
		} else {
			if (mHasNextPage) {
				// 多显示一项"Loading"
				count++;
			}
			return count;
		}
	}

	@Override
	public Object getItem(int position) {
		if (items != null && position >= 0 && position < items.size()) {
			return items.get(position);
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		// Returns the user's id parsed as a number, or -1 for a null entry or a position outside
		// the list.
		if (items != null && position >= 0 && position < items.size() && items.get(position) != null) {
			return Long.parseLong(((User) items.get(position))
					.getUserId());
		} else {
			return -1;
		}
	}

	public List getItems() {
		return items;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View result = null;
		if (items == null || items.size() == 0) {
			if (mShowHeader) {
				if (mLoadingDataError) {
					result = Util.getTextItem(mContext, mInflater,
							(byte) 5);
				} else {
					result = Util.getTextItem(mContext, mInflater,
							ResourcesUtil.getString("gc_achievement_friend_empty_content"));
				}
			} else {
				result = Util.getTextItem(mContext, mInflater,
						(byte) 3);
			}
		} else if (position < items.size()) {
			User item = (User) items.get(position);
			if (item == null) {
				result = Util.getTextItem(mContext, mInflater,
						(byte) 1);
			} else {
				ViewHolder holder = null;
				// Views without a tag are never reused, so the holder cast below only ever sees
				// rows inflated here.
				if (convertView != null && convertView.getTag() != null) {
					result = convertView;
					holder = (ViewHolder) result.getTag();
				} else {
					result = mInflater.inflate(ResourcesUtil.getLayout("gc_list_item_achievement_player"), null);
					holder = new ViewHolder();
					holder.icon = (ImageView) result.findViewById(ResourcesUtil.getId("gcIvUserIcon"));
					holder.name = (TextView) result.findViewById(ResourcesUtil.getId("gcTvName"));
					holder.desc = (TextView) result.findViewById(ResourcesUtil.getId("gcTvDescription"));
					holder.feint = (TextView) result.findViewById(ResourcesUtil.getId("gcTvFeint"));
					holder.completeDate = (TextView) result.findViewById(ResourcesUtil.getId("gcTvCompleteDate"));
					holder.unlockTime = (LinearLayout) result.findViewById(ResourcesUtil.getId("gcLnlUnlockTime"));
					result.setTag(holder);
				}

				holder.name.setText(item.getName());
				
				// The localized pattern is filled with totalGameFeintNum, while the feint field
				// shows totalGameFeint.
				holder.desc.setText(String.format(mContext.getString(ResourcesUtil.getString("gc_achievement_completed")), item.totalGameFeintNum));
				holder.feint.setText(String.valueOf(item.totalGameFeint));

				// The whole unlock-time layout is hidden, not just its text. Visibility is set in
				// both branches because recycled rows keep their last state.
				if(TextUtils.isEmpty(item.completeDate)){
					holder.unlockTime.setVisibility(View.GONE);
				} else {
					holder.unlockTime.setVisibility(View.VISIBLE);
					holder.completeDate.setText(item.completeDate);
				}

				getUserIcon(item, holder.icon);
			}
		} else {
			if (mLoadingDataError) {
				result = Util.getTextItem(mContext, mInflater,
						(byte) 5);
			} else {
				result = Util.getTextItem(mContext, mInflater,
						(byte) 4);
			}
		}
		return result;
	}

	public void setItems(List items) {
		this.items = items;
	}

}
