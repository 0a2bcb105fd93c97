/*
 * Binds user search results to rows with name, region and avatar, and can show an add-friend
 * button on each row. Pressing the button shows a progress dialog, calls CurrentUser.beFriend for
 * that user, and on either success or failure shows a message, closes the dialog and finishes the
 * hosting activity. Counts, ids and empty and next-page rows follow the same scheme as the other
 * list adapters.
 */
package cn.telvebex.gamecommunity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.telvebex.gamecommunity.activity.BaseActivity;
import cn.telvebex.gamecommunity.resource.CurrentUser;
import cn.telvebex.gamecommunity.resource.User;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.Util;

import java.util.List;

public class SearchUserResultListAdapter extends BaseListAdapter {
	private List items;
	/**
	 * Off by default, so the add-friend button is hidden unless setShowButtonForAddFriend(true) is
	 * called.
	 */
	private boolean isShowButtonForAddFriend = false;// 界面上是否显示添加好友按钮

	public SearchUserResultListAdapter(Context context) {
		super(context);
	}

	/**
	 * Use this constructor when the add-friend button is shown, because the click handler calls
	 * progress-dialog and finish methods on mActivity.
	 */
	public SearchUserResultListAdapter(BaseActivity activity) {
		super(activity);
	}

	public int getCount() {
		// Example: 8 users with no next page gives 8; an empty list gives 1 for the empty-state
		// row.
		return items == null ? 1 : mHasNextPage ? items.size() + 1 : items.size() == 0 ? 1 : items.size();
	}

	public Object getItem(int position) {
		return items == null || position < 0 || position >= items.size() ? null : items.get(position);
	}

	public long getItemId(int position) {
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
			final User user = (User) items.get(position);
			if (user == null) {
				rView = Util.getTextItem(mContext, mInflater, (byte) 1);
			} else {
				ViewHolder holder;
				// Only tagged views, which are user rows, are recycled; text-item views force a
				// fresh inflate.
				if (convertView == null || convertView.getTag() == null) {

					rView = mInflater.inflate(ResourcesUtil.getLayout("gc_list_item_search_user_result"), null);

					holder = new ViewHolder();
					holder.icon = (ImageView) rView.findViewById(ResourcesUtil.getId("gcIvUserIcon"));
					holder.name = (TextView) rView.findViewById(ResourcesUtil.getId("gcTvUserName"));
					holder.city = (TextView) rView.findViewById(ResourcesUtil.getId("gcTvUserRegion"));
					holder.btnAddFriend = (Button) rView.findViewById(ResourcesUtil.getId("gcBtnAddFriend"));

					rView.setTag(holder);

				} else {
					rView = convertView;
					holder = (ViewHolder) rView.getTag();
				}

				holder.name.setText(user.getName());
				holder.city.setText(user.getRegion());

				// Visibility is set on every bind, but the listener is attached regardless; a
				// hidden button simply cannot be pressed.
				holder.btnAddFriend.setVisibility(isShowButtonForAddFriend ? View.VISIBLE : View.GONE);
				holder.btnAddFriend.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						mActivity.showProgressDialog(ResourcesUtil.getString("gc_processing"));
						// The user is captured as final so the callback adds the row that was
						// bound when the button was pressed, even if the view is later recycled.
						CurrentUser.beFriend(user.getUserId(), new CurrentUser.BefriendCallback() {

							@Override
							public void onFailure(String resultDesc) {
								Util.showMessage(mContext, resultDesc);
								mActivity.closeProgressDialog();
								mActivity.finish();
							}

							@Override
							public void onSuccess() {
								Util.showMessage(mContext, ResourcesUtil.getString("gc_add_friend_success"));
								mActivity.closeProgressDialog();
								mActivity.finish();
							}
						});
					}

				});

				getUserIcon(user, holder.icon);
			}
		} else
			rView = mLoadingDataError ? Util.getTextItem(mContext, mInflater, (byte) 5) : Util.getTextItem(mContext, mInflater, (byte) 4);

		return rView;
	}

	public boolean isShowButtonForAddFriend() {
		return isShowButtonForAddFriend;
	}

	public void setItems(List items) {
		this.items = items;
	}

	public void setShowButtonForAddFriend(boolean isShowButtonForAddFriend) {
		this.isShowButtonForAddFriend = isShowButtonForAddFriend;
	}

	/**
	 * Holds the four child views looked up once per inflated row.
	 */
	final static class ViewHolder {
		ImageView icon;
		TextView name;
		TextView city;
		Button btnAddFriend;
	}

}
