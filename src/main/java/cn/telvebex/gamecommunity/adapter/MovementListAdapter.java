/*
 * Renders a paged list of movement entries as Android list rows, including the rows that stand in
 * for an empty list, a load error and a further page. getCount decides how many rows exist, and
 * getView maps each position to either a status row from Util.getTextItem or an inflated movement
 * row. A movement row shows the message as link text, a type icon looked up in
 * CommunityActivity.sCategory and, optionally, the poster's avatar. Avatars come from a per-URL
 * soft-reference bitmap cache, then the local user database, and only then from a
 * User.getUserProfiles request that receives this adapter.
 */
package cn.telvebex.gamecommunity.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.telvebex.gamecommunity.activity.CommunityActivity;
import cn.telvebex.gamecommunity.activity.GameHomeActivity;
import cn.telvebex.gamecommunity.db.DBHelper;
import cn.telvebex.gamecommunity.resource.Category;
import cn.telvebex.gamecommunity.resource.Movement;
import cn.telvebex.gamecommunity.resource.User;
import cn.telvebex.gamecommunity.utility.Const;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.Util;

import java.lang.ref.SoftReference;
import java.util.List;

public class MovementListAdapter extends BaseListAdapter {

	/**
	 * Raw list whose entries are cast to Movement; it may be null or hold null entries, and both
	 * are handled by the getters and getView.
	 */
	private List items;
	private boolean mShowIcon = true;
	private boolean mContentClickable = false;

	public MovementListAdapter(Context context) {
		super(context);
	}

	@Override
	public Object getItem(int position) {
		return (items != null) && (position >= 0 ) && (position < items.size()) ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The id is the movement id parsed as a decimal long, so ids must be numeric or
		// Long.parseLong throws NumberFormatException; bad positions and null entries give -1.
		return (items != null) && (position >= 0 ) && (position < items.size()) && (items.get(position) != null) ? Long.parseLong(((Movement) items.get(position)).getMovementId()) : -1;
	}

	@Override
	public int getCount() {
		// An empty or null list still yields one row for the status message; otherwise one extra
		// trailing row is added when mHasNextPage is set, e.g. 20 items with a next page gives 21
		// and position 20 becomes the trailing row in getView.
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

	public boolean isContentClickable() {
		return mContentClickable;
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

	public void setContentClickable(boolean contentClickable) {
		this.mContentClickable = contentClickable;
	}

	public void setItems(List items) {
		this.items = items;
	}
	
	static final class ViewHolder {
		ImageView icon;
		ImageView typeIcon;
		TextView content;
	}
	
	/**
	 * Looks up the avatar in three steps: the soft cache keyed by picture URL, then the user's
	 * stored blob in the database, then a profile request; a movement without a user id or picture
	 * URL just gets the default user image.
	 */
	private void getIcon(final Movement movement, ImageView ivIcon) {
		if (movement != null && !TextUtils.isEmpty(movement.getUserId()) && !TextUtils.isEmpty(movement.getProfilePictureUrl())) {
			// A cached SoftReference can have been cleared by the garbage collector, so a null
			// referent drops the stale key and falls through to the slower lookups.
			if (mSoftBitmapCache.containsKey(movement.getProfilePictureUrl())) {
				Bitmap cache = mSoftBitmapCache.get(movement.getProfilePictureUrl()).get();
				if (cache != null) {
					ivIcon.setImageBitmap(cache);
					return;
				} else {
					mSoftBitmapCache.remove(movement.getProfilePictureUrl());
				}
			}
			// The placeholder is set before any lookup so a recycled row never keeps the previous
			// user's picture while nothing better is available.
			ivIcon.setImageResource(Const.IMG_USER);
			if (!isBusy()) {
				// The database lookup and decode are skipped entirely while isBusy() is true,
				// leaving the placeholder in place.
				User u = DBHelper.getHelper(mContext).getUserById(movement.getUserId());
				if (u != null && u.getProfileBlob() != null) {
					Bitmap icon = Util.getBitmapFromBytes(u.getProfileBlob());
					mSoftBitmapCache.put(movement.getProfilePictureUrl(), new SoftReference<Bitmap>(icon));
					ivIcon.setImageBitmap(icon);
				} else if (u == null) {
					clearCache();
					// The last argument is true when the user is not in the database at all and
					// false when the user exists but has no profile blob yet.
					User.getUserProfiles(mContext, MovementListAdapter.this, new User(movement.getUserId(), movement.getProfilePictureUrl()), true);
				} else if (u.getProfileBlob() == null) {
					clearCache();
					User.getUserProfiles(mContext, MovementListAdapter.this, new User(movement.getUserId(), movement.getProfilePictureUrl()), false);
				}
			}
		} else {
			ivIcon.setImageResource(Const.IMG_USER);
		}
	}
	
	private void getTypeIcon(Movement movement, ImageView ivIcon) {
		// Categories are keyed as "DynamicType" plus the movement type. With no match the image
		// view is cleared.
		ivIcon.setImageDrawable(null);
		Category c = CommunityActivity.sCategory.get("DynamicType" + movement.getType());
		if (c != null) {
			if (c.getBlob() != null) {
				Bitmap icon = Util.getBitmapFromBytes(c.getBlob());
				ivIcon.setImageBitmap(icon);
			} else {
				// With no blob, a category icon request is made with this adapter, and the image
				// stays cleared meanwhile.
				Category.getCategoryIcon(mContext, MovementListAdapter.this, c);
			}
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row;
		// With no items the single row shows a loading-error row, the empty-list text or a code 3
		// status row, depending on mShowHeader and mLoadingDataError.
		if(items == null || items.size() == 0) {
			if (mShowHeader) {
				if (mLoadingDataError) {
					row = Util.getTextItem(mContext, mInflater, (byte) 5);
				} else {
					row = Util.getTextItem(mContext, mInflater, ResourcesUtil.getString("gc_movement_empty_content"));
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
			final Movement movement = (Movement) items.get(position);
			if (movement == null) {
				row = Util.getTextItem(mContext, mInflater, (byte) 1);
			} else {
				ViewHolder holder;
				// Status rows carry no ViewHolder tag, so only recycled movement rows are reused
				// and anything else is inflated fresh.
				if (convertView == null || convertView.getTag() == null) {
					row = mInflater.inflate(ResourcesUtil.getLayout("gc_list_item_movement"), null);
					holder = new ViewHolder();
					holder.icon = (ImageView) row.findViewById(ResourcesUtil.getId("gcIvUserIcon"));
					holder.typeIcon = (ImageView) row.findViewById(ResourcesUtil.getId("gcIvTypeIcon"));
					holder.content = (TextView) row.findViewById(ResourcesUtil.getId("gcTvTitle"));
					row.setTag(holder);
				} else {
					row = convertView;
					holder = (ViewHolder) row.getTag();
				}
				// set content listener: opens the game's home page
				View.OnClickListener listener = null;
				// A null listener is passed when content is not clickable; the anonymous listener
				// captures this row's movement, so each bind creates a new one.
				if (mContentClickable) {
					listener = new View.OnClickListener() {
						public void onClick(View v) {
							Intent intent = new Intent(mContext, GameHomeActivity.class);
							intent.putExtra("gameId", movement.getGameId());
							mContext.startActivity(intent);
						}
					};
				}
				holder.content.setText(Util.getLinkString(mContext, movement.getMessage(), listener));
				// LinkMovementMethod is what makes the clickable spans in the link text respond to
				// touches.
				holder.content.setMovementMethod(LinkMovementMethod.getInstance());

				// set type icon
				getTypeIcon(movement, holder.typeIcon);

				// set icon
				if (isShowIcon()) {
					getIcon(movement, holder.icon);
					holder.icon.setVisibility(View.VISIBLE);
				} else {
					holder.icon.setVisibility(View.GONE);
				}
			}
		}
		return row;
	}
}
