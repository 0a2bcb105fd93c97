/*
 * Binds a list of achievements to an Android list view, one row per Achievement held in the list
 * given to setItems. When that list is null or empty, getCount still reports one row, and getView
 * returns a single text row chosen from the inherited mShowHeader and mLoadingDataError flags.
 * Filled rows reuse their child views through a ViewHolder kept as the row's tag. A row's icon
 * comes from the item's own blob, then from the blob that DBHelper stores for the same id, and
 * otherwise from a fetch through Achievement.getAchievemetnIcon, which is handed this adapter;
 * refreshIcons then copies a delivered blob onto the matching item.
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
import cn.telvebex.gamecommunity.resource.Achievement;
import cn.telvebex.gamecommunity.utility.Const;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.Util;

import java.util.Iterator;
import java.util.List;

public class AchievementListAdapter extends BaseListAdapter {

	/**
	 * Raw list cast to Achievement in getView, and kept as given by setItems. A null entry is
	 * drawn as a text row instead of an achievement row.
	 */
	private List items;

	public AchievementListAdapter(Context context) {
		super(context);
	}


	/**
	 * Holds a row's child views so that a recycled row is bound without repeating the findViewById
	 * lookups.
	 */
	private static final class ViewHolder {
		TextView tvTtitle;
		TextView tvDescn;
		TextView tvScore;
		TextView tvUnlockDate;
		ImageView imgUnlockDateIcon;
		ImageView imgIcon;
	}
	
	/**
	 * Tries three sources in order: the item's blob, the database copy, then a network fetch. A
	 * locked achievement shows its bitmap through Util.getUnloadedBitmap(res, true) rather than
	 * the plain bitmap.
	 */
	private void getIcon(Achievement item, ImageView imgIcon){
		if (item != null ){
			if(item.getIconBlob()!=null){
				Bitmap res = Util.getBitmapFromBytes(item.getIconBlob());
			    imgIcon.setImageBitmap(item.isUnlocked()?res:Util.getUnloadedBitmap(res, true));
			}else{
				// The medal image is set first, so a recycled row does not keep the previous
				// achievement's icon while no blob is available.
				imgIcon.setImageResource(Const.IMG_MEDAL);

				// Without both an id and an icon URL nothing is looked up or fetched, and the
				// medal stays.
				if((!TextUtils.isEmpty(item.getAchievementId()))&&(!TextUtils.isEmpty(item.getIconUrl()))){
					Achievement ac = DBHelper.getHelper(mContext).getAchievementById(item.getAchievementId());
					if (ac != null && ac.getIconBlob() != null) {
						// Copying the stored blob onto the item lets later binds take the first
						// branch and skip the database query.
						item.setIconBlob(ac.getIconBlob());
						Bitmap res2 = Util.getBitmapFromBytes(ac.getIconBlob());
						imgIcon.setImageBitmap(item.isUnlocked()?res2:Util.getUnloadedBitmap(res2, true));
					}else{
						// The last argument is true when the database has no row for this id, and
						// false when a row exists but has no icon.
						if(ac == null){
							Achievement.getAchievemetnIcon(mContext,this,new Achievement(item.getAchievementId(), item.getIconUrl()), true);
						}else{
							Achievement.getAchievemetnIcon(mContext,this,new Achievement(item.getAchievementId(), item.getIconUrl()), false);
						}
					}
				}
			}
		}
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
		// Achievement ids are parsed as numbers. Positions outside the list and null entries give
		// -1.
		if (items != null && position >= 0 && position < items.size() && items.get(position) != null) {
			return Long.parseLong(((Achievement) items.get(position))
					.getAchievementId());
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
							ResourcesUtil.getString("gc_achievement_empty_content"));
				}
			} else {
				result = Util.getTextItem(mContext, mInflater,
						(byte) 3);
			}
		} else if (position < items.size()) {
			Achievement item = (Achievement) items.get(position);
			if (item == null) {
				result = Util.getTextItem(mContext, mInflater,
						(byte) 1);
			} else {
				ViewHolder holder = null;
				// A convertView with no tag was not built by this branch, so a fresh row is
				// inflated instead.
				if (convertView != null && convertView.getTag() != null) {
					result = convertView;
					holder = (ViewHolder) result.getTag();
				} else {
					result = mInflater.inflate(ResourcesUtil.getLayout("gc_list_item_achievement"), null);
					holder = new ViewHolder();
					holder.tvTtitle = (TextView) result.findViewById(ResourcesUtil.getId("gcTvAchievementName"));
					holder.tvDescn = (TextView) result.findViewById(ResourcesUtil.getId("gcTvAchievementDesc"));
					holder.tvScore = (TextView) result.findViewById(ResourcesUtil.getId("gcTvAchievementPoint"));
					holder.tvUnlockDate = (TextView) result.findViewById(ResourcesUtil.getId("gcTvAchievementUnlockTime"));
					holder.imgIcon = (ImageView) result.findViewById(ResourcesUtil.getId("gcIvAchievementIcon"));
					holder.imgUnlockDateIcon = (ImageView) result.findViewById(ResourcesUtil.getId("gcIvAchievementUnlock"));
					result.setTag(holder);
				}

				holder.tvTtitle.setText(item.getTitle());

				// A secret achievement that is still locked hides its real description behind the
				// "need unlock" string.
				if(item.isSecret()&&!item.isUnlocked()){
					holder.tvDescn.setText(mContext.getString(ResourcesUtil.getString("gc_achievement_need_unlock")));
				} else {
					holder.tvDescn.setText(item.getDescription());
				}
				holder.tvScore.setText(String.valueOf(item.getGamerScore()));

				if(!TextUtils.isEmpty(item.getUnlockDate())){
					holder.tvUnlockDate.setText(item.getUnlockDate());
					holder.imgUnlockDateIcon.setVisibility(View.VISIBLE);
				} else {
					// Both the text and the icon are reset because a recycled row may still show
					// another item's unlock date.
					holder.tvUnlockDate.setText("");
					holder.imgUnlockDateIcon.setVisibility(View.GONE);
				}

				getIcon(item,holder.imgIcon);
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

	@Override
	public void refreshIcons(Achievement ach){
		if(ach != null && ach.getIconBlob() != null){
			if (items != null && !items.isEmpty() ){
				for (Iterator iterator = items.iterator(); iterator.hasNext();) {
					Achievement item = (Achievement) iterator.next();
					if (item != null && ach.getAchievementId().equals(item.getAchievementId()) ) {
						item.setIconBlob(ach.getIconBlob());
						return;
					}
				}
			}
		}
	}	
}
