/*
 * Binds a list of User results to rows showing name, avatar, a selection checkbox and either a
 * status line or achievement figures. When mShowScore is set, the status line is built from two
 * format strings joined together and filled with the user's game counts, and a highest-score
 * remark is shown; otherwise the user's status description appears and the remark is hidden.
 * Count, empty-state and trailing-row handling follow the same pattern as the other list adapters,
 * with avatars loaded through the base class's getUserIcon.
 */
package cn.telvebex.gamecommunity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.telvebex.gamecommunity.resource.User;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.Util;

import java.util.List;

public class SearchUserListAdapter extends BaseListAdapter {

	private List items;
	/**
	 * Off by default, so rows show the status description until setShowScore(true).
	 */
	private boolean mShowScore = false;// 界面上是否争对User显示额外数据显示

	public SearchUserListAdapter(Context context) {
		super(context);
	}

	public int getCount() {
		// Example: null list gives 1 placeholder slot; 5 users plus a next page gives 6, the last
		// being the loading row.
		return items == null ? 1 : mHasNextPage ? items.size() + 1 : items.size() == 0 ? 1 : items.size();
	}

	public Object getItem(int position) {
		return items == null || position < 0 || position >= items.size() ? null : items.get(position);
	}

	public long getItemId(int position) {
		// The row id is the numeric value of the user id string, or -1 for positions without a
		// user.
		return items == null || position < 0 || position >= items.size() || items.get(position) == null ? -1 : Long.parseLong(((User) items.get(position)).getUserId());
	}

	public List getItems() {
		return items;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View rView;
		// With no users, mShowHeader chooses between an error or empty-search text and the code-3
		// text item.
		if (items == null || items.size() == 0) {
			rView = mShowHeader ? (mLoadingDataError ? Util.getTextItem(mContext, mInflater, (byte) 5) : Util.getTextItem(mContext, mInflater, ResourcesUtil.getString("gc_search_user_empty_content"))) : Util
					.getTextItem(mContext, mInflater, (byte) 3);
		} else if (position < items.size()) {
			User user = (User) items.get(position);
			if (user == null) {
				rView = Util.getTextItem(mContext, mInflater, (byte) 1);
			} else {
				ViewHolder holder;
				// Only tagged views, which are user rows and not text items, are reused.
				if (convertView == null || convertView.getTag() == null) {

					rView = mInflater.inflate(ResourcesUtil.getLayout("gc_list_item_search_user"), null);

					holder = new ViewHolder();
					holder.icon = (ImageView) rView.findViewById(ResourcesUtil.getId("gcIvUserIcon"));
					holder.name = (TextView) rView.findViewById(ResourcesUtil.getId("gcTvUserName"));
					holder.remark = (TextView) rView.findViewById(ResourcesUtil.getId("gcTvRemark"));
					holder.statusDesc = (TextView) rView.findViewById(ResourcesUtil.getId("gcTvDescription"));
					holder.ckbSelect = (CheckBox) rView.findViewById(ResourcesUtil.getId("gcCkbSelect"));

					rView.setTag(holder);

				} else {
					rView = convertView;
					holder = (ViewHolder) rView.getTag();
				}

				holder.name.setText(user.getName());

				if (mShowScore) {// 如果该界面显示额外项目，需要显示分数
					// The two resources are concatenated into one format string, so the first
					// placeholder takes totalGameFeintNum and the second takes totalGameFeint, in
					// that order.
					String description = new StringBuilder(mContext.getString(ResourcesUtil.getString("gc_game_achievement_num_user"))).append(
							mContext.getString(ResourcesUtil.getString("gc_game_achievement_feint_user"))).toString();
					holder.statusDesc.setText(String.format(description, user.totalGameFeintNum, user.totalGameFeint));
					holder.remark.setText(String.format(mContext.getString(ResourcesUtil.getString("gc_game_highest_score_user")), user.highestScore));
					holder.remark.setVisibility(View.VISIBLE);
				} else {
					holder.statusDesc.setText(user.getStateDescription());
					holder.remark.setVisibility(View.GONE);
				}

				// Set on every bind from the user's isChecked field so a recycled row never shows
				// another user's check state.
				holder.ckbSelect.setChecked(user.isChecked);

				getUserIcon(user, holder.icon);
			}
		} else
			rView = mLoadingDataError ? Util.getTextItem(mContext, mInflater, (byte) 5) : Util.getTextItem(mContext, mInflater, (byte) 4);
		return rView;
	}

	public boolean isShowScore() {
		return mShowScore;
	}

	public void setItems(List items) {
		this.items = items;
	}

	public void setShowScore(boolean showScore) {
		mShowScore = showScore;
	}

	final static class ViewHolder {
		ImageView icon;
		TextView name;
		TextView remark;
		TextView statusDesc;
		CheckBox ckbSelect;
	}

}
