/*
 * Renders a paged list of replies, choosing a separate layout for replies written by the current
 * user. Counting and status rows follow the same scheme as the other paged adapters: one row when
 * empty, plus a trailing row when mHasNextPage is set. Each reply row shows the author name, the
 * reply date formatted with Const.DATE_SHORT, the content and, optionally, an avatar. Avatars come
 * from a soft-reference bitmap cache keyed by picture URL, then the local user database, then a
 * User.getUserProfiles request made with this adapter.
 */
package cn.telvebex.gamecommunity.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.telvebex.gamecommunity.api.GameCommunityMain;
import cn.telvebex.gamecommunity.db.DBHelper;
import cn.telvebex.gamecommunity.resource.ReplyTopical;
import cn.telvebex.gamecommunity.resource.User;
import cn.telvebex.gamecommunity.utility.Const;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.Util;

import java.lang.ref.SoftReference;
import java.util.List;

public class ReplyListAdapter extends BaseListAdapter {

	/**
	 * Raw list of ReplyTopical entries, possibly null or containing null entries, which getView
	 * renders as a code 1 status row.
	 */
	private List items;
	private boolean mShowIcon = true;

	public ReplyListAdapter(Context context) {
		super(context);
	}

	@Override
	public Object getItem(int position) {
		return (items != null) && (position >= 0 ) && (position < items.size()) ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Reply ids must be decimal strings, since Long.parseLong throws NumberFormatException
		// otherwise; bad positions and null entries give -1.
		return (items != null) && (position >= 0 ) && (position < items.size()) && (items.get(position) != null) ? Long.parseLong(((ReplyTopical) items.get(position)).getReplyTopicalId()) : -1;
	}

	@Override
	public int getCount() {
		// For example, 10 replies give 10 rows, or 11 when mHasNextPage adds the trailing row; an
		// empty list gives 1.
		int count = 0;
		if (items != null) {
			count = items.size();
		}
		if (count == 0) {
			count = 1;
		} else if(mHasNextPage) {
			count += 1;
		}
		return count;
	}

	public boolean isShowIcon() {
		return mShowIcon;
	}

	public List getItems() {
		return items;
	}

	public void setShowIcon(boolean showIcon) {
		this.mShowIcon = showIcon;
	}

	public void setItems(List items) {
		this.items = items;
	}
	
	static final class ViewHolder {
		ImageView userIcon;
		TextView userName;
		TextView replyTime;
		TextView replyContent;
	}
	
	private void getIcon(final ReplyTopical topical, ImageView ivIcon) {
		// A reply without a user id or picture URL leaves the image view untouched.
		if (topical != null && !TextUtils.isEmpty(topical.getUserId()) && !TextUtils.isEmpty(topical.getProfilePictureUrl())) {
			if (mSoftBitmapCache.containsKey(topical.getProfilePictureUrl())) {
				Bitmap cache = mSoftBitmapCache.get(topical.getProfilePictureUrl()).get();
				// A cleared soft reference returns null; its key is removed so the next bind goes
				// to the database lookup instead.
				if (cache != null) {
					ivIcon.setImageBitmap(cache);
					return;
				} else {
					mSoftBitmapCache.remove(topical.getProfilePictureUrl());
				}
			}
			ivIcon.setImageResource(Const.IMG_USER);
			// While isBusy() is true only the placeholder is shown; the database and network
			// lookups wait for a later bind.
			if (!isBusy()) {
				User u = DBHelper.getHelper(mContext).getUserById(topical.getUserId());
				if (u != null && u.getProfileBlob() != null) {
					Bitmap icon = Util.getBitmapFromBytes(u.getProfileBlob());
					mSoftBitmapCache.put(topical.getProfilePictureUrl(), new SoftReference<Bitmap>(icon));
					ivIcon.setImageBitmap(icon);
				} else if (u == null) {
					clearCache();
					// The flag is true when the user is missing from the database and false when
					// the user exists but has no profile blob.
					User.getUserProfiles(mContext, ReplyListAdapter.this, new User(topical.getUserId(), topical.getProfilePictureUrl()), true);
				} else if (u.getProfileBlob() == null) {
					clearCache();
					User.getUserProfiles(mContext, ReplyListAdapter.this, new User(topical.getUserId(), topical.getProfilePictureUrl()), false);
				}
			}
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row;
		// The current user's id is fetched only when there are replies to compare against, so no
		// current user is needed for an empty list.
		String uid = (items == null || items.size() == 0) ? null : GameCommunityMain.getInstance().getCurrentUser().getUserId();
		if(items == null || items.size() == 0) {
			if (mShowHeader) {
				if (mLoadingDataError) {
					row = Util.getTextItem(mContext, mInflater, (byte) 5);
				} else {
					row = Util.getTextItem(mContext, mInflater, ResourcesUtil.getString("gc_reply_empty_content"));
				}
			} else {
				row = Util.getTextItem(mContext, mInflater, (byte) 3);
			}
		} else if(position >= items.size()) {
			if (mLoadingDataError) {
				row = Util.getTextItem(mContext, mInflater, (byte) 5);
			} else {
				row = Util.getTextItem(mContext, mInflater, (byte) 4);
			}
		} else {
			final ReplyTopical topical = (ReplyTopical) items.get(position);
			if (topical == null) {
				row = Util.getTextItem(mContext, mInflater, (byte) 1);
			} else {
				// Comparing with the current user's id picks between the two row layouts, so the
				// author's own replies look different from everyone else's.
				if(uid.equals(topical.getUserId())) { //设置用户本人发表回复的情况
					row = mInflater.inflate(ResourcesUtil.getLayout("gc_list_item_reply_my"), null);
				} else {
					row = mInflater.inflate(ResourcesUtil.getLayout("gc_list_item_reply"), null);
				}
				ViewHolder holder;
				// Each row is freshly inflated above, so a new ViewHolder is built and attached
				// here.
				if (row.getTag() == null) {
					holder = new ViewHolder();
					holder.userIcon = (ImageView) row.findViewById(ResourcesUtil.getId("gcIvUserIcon"));
					holder.userName = (TextView) row.findViewById(ResourcesUtil.getId("gcTvUserName"));
					holder.replyTime = (TextView) row.findViewById(ResourcesUtil.getId("gcTvReplyTime"));
					holder.replyContent = (TextView) row.findViewById(ResourcesUtil.getId("gcTvReplyContent"));
					row.setTag(holder);
				} else {
					holder = (ViewHolder) row.getTag();
				}
				holder.userName.setText(topical.getName());
				// The reply date is rendered through Const.DATE_SHORT, so it must be a value that
				// formatter accepts.
				holder.replyTime.setText(Const.DATE_SHORT.format(topical.getReplyDate()));
				holder.replyContent.setText(topical.getContent());

				if (isShowIcon()) {
					holder.userIcon.setVisibility(View.VISIBLE);
					getIcon(topical, holder.userIcon);
				} else {
					holder.userIcon.setVisibility(View.GONE);
				}
			}
		}
		return row;
	}
}
