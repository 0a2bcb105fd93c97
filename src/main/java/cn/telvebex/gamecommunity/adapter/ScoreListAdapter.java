/*
 * Binds a page of Score entries to leaderboard rows: each row shows rank (a medal for ranks 1 to 3
 * when rank icons are on), name, formatted score, completion date and a profile picture. Avatars
 * are served from a soft-reference cache keyed by picture URL, then the local user database, and
 * otherwise requested through User.getUserProfiles. Tapping another player's row opens a dialog to
 * view their home page, challenge them or message them. Callers supply the list through setItems
 * and toggle the challenge button and medal icons with the two flags.
 */
package cn.telvebex.gamecommunity.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.telvebex.gamecommunity.activity.BaseActivity;
import cn.telvebex.gamecommunity.activity.ChallengeCreateArenaActivity;
import cn.telvebex.gamecommunity.activity.MessageSendActivity;
import cn.telvebex.gamecommunity.activity.UserHomeActivity;
import cn.telvebex.gamecommunity.db.DBHelper;
import cn.telvebex.gamecommunity.resource.Score;
import cn.telvebex.gamecommunity.resource.User;
import cn.telvebex.gamecommunity.utility.Const;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.Util;

import java.lang.ref.SoftReference;
import java.util.List;

public class ScoreListAdapter extends BaseListAdapter {

	/**
	 * Off by default, so the per-row challenge button stays hidden until setShowButton(true).
	 */
	private boolean mShowButton = false;// 榜单界面上是否显示挑战按钮
	/**
	 * On by default; when false every row shows the plain numeric rank.
	 */
	private boolean mShowRankIcon = true;
	private List items;

	public ScoreListAdapter(Context context) {
		super(context);
	}

	public ScoreListAdapter(BaseActivity activity) {
		super(activity);
	}

	/**
	 * Resolves the avatar in stages: no user id or URL gives the default image, then the cache,
	 * then the database blob, and only if those fail a profile request.
	 */
	private void getIcon(Score score, ImageView icon) {

		if (score == null || TextUtils.isEmpty(score.getUserId()) || TextUtils.isEmpty(score.getProfilePictureUrl())) {
			icon.setImageResource(Const.IMG_USER);
			return;
		}

		// Cache entries are soft references the GC may clear, so an entry can exist with a null
		// bitmap; such stale keys are dropped and the lookup falls through.
		if (mSoftBitmapCache.containsKey(score.getProfilePictureUrl())) {
			if (mSoftBitmapCache.get(score.getProfilePictureUrl()).get() != null) {
				icon.setImageBitmap(mSoftBitmapCache.get(score.getProfilePictureUrl()).get());
				return;
			} else
				mSoftBitmapCache.remove(score.getProfilePictureUrl());
		}

		// The default image is set before any slower lookup so a recycled row never keeps the
		// previous player's avatar.
		icon.setImageResource(Const.IMG_USER);
		// While the list reports busy (see isBusy), only cached images are used and no database or
		// network work starts.
		if (isBusy())
			return;

		User user = DBHelper.getHelper(mContext).getUserById(score.getUserId());
		if (user != null && user.getProfileBlob() != null) {
			Bitmap bitmap = Util.getBitmapFromBytes(user.getProfileBlob());
			mSoftBitmapCache.put(score.getProfilePictureUrl(), new SoftReference<Bitmap>(bitmap));
			icon.setImageBitmap(bitmap);
		} else if (user == null) {
			clearCache();
			User.getUserProfiles(mContext, this, new User(score.getUserId(), score.getProfilePictureUrl()), true);
		} else if (user.getProfileBlob() == null) {
			clearCache();
			User.getUserProfiles(mContext, this, new User(score.getUserId(), score.getProfilePictureUrl()), false);
		}
	}

	/**
	 * Adds one slot for the trailing row when another page exists, and keeps one slot for the
	 * placeholder when the list is null or empty. Example: 10 items with mHasNextPage gives 11; 10
	 * without it gives 10; 0 without it gives 1.
	 */
	public int getCount() {
		return items == null ? 1 : mHasNextPage ? items.size() + 1 : items.size() == 0 ? 1 : items.size();
	}

	/**
	 * Returns null for the extra trailing or placeholder position rather than throwing.
	 */
	public Object getItem(int position) {
		return items == null || position < 0 || position >= items.size() ? null : items.get(position);
	}

	public long getItemId(int position) {
		// The row id is the entry's rank, or -1 when there is no real entry at that position.
		return items == null || position < 0 || position >= items.size() || items.get(position) == null ? -1 : ((Score) items.get(position)).getRank();
	}

	public List getItems() {
		return items;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View rView;
		// With no data, mShowHeader chooses between an error or empty-leaderboard text and the
		// code-3 text item.
		if (items == null || items.size() == 0) {
			rView = mShowHeader ? (mLoadingDataError ? Util.getTextItem(mContext, mInflater, (byte) 5) : Util.getTextItem(mContext, mInflater, ResourcesUtil.getString("gc_leaderboard_empty_content"))) : Util.getTextItem(
					mContext, mInflater, (byte) 3);
		} else if (position < items.size()) {
			final Score score = (Score) items.get(position);
			if (score == null) {
				// A null element in the list gets the code-1 text item instead of a score row.
				rView = Util.getTextItem(mContext, mInflater, (byte) 1);
			} else {

				ViewHolder holder;
				// Text-item views have no ViewHolder tag, so a recycled view is reused only if it
				// carries a tag; otherwise the score layout is inflated.
				if (convertView == null || convertView.getTag() == null) {
					rView = mInflater.inflate(ResourcesUtil.getLayout("gc_list_item_score"), null);
					holder = new ViewHolder();
					holder.iconRank = (ImageView) rView.findViewById(ResourcesUtil.getId("gcIvRank"));
					holder.rank = (TextView) rView.findViewById(ResourcesUtil.getId("gcTvRank"));
					holder.userName = (TextView) rView.findViewById(ResourcesUtil.getId("gcTvUserName"));
					holder.icon = (ImageView) rView.findViewById(ResourcesUtil.getId("gcIvUserProfile"));
					holder.scoreValue = (TextView) rView.findViewById(ResourcesUtil.getId("gcTvScore"));
					holder.scoreDate = (TextView) rView.findViewById(ResourcesUtil.getId("gcTvCompleteDate"));
					holder.newchallenge = (Button) rView.findViewById(ResourcesUtil.getId("gcBtnChallenge"));

					rView.setTag(holder);
				} else {
					rView = convertView;
					holder = (ViewHolder) rView.getTag();
				}

				getIcon(score, holder.icon);
				holder.rank.setText(String.valueOf(score.getRank()));
				holder.userName.setText(score.getName());
				holder.scoreValue.setText(String.format(mContext.getString(ResourcesUtil.getString("gc_leaderboard_score")), score.getScore()));
				holder.scoreDate.setText(score.getCompleteDate());

				// Players never get a challenge button on their own score. The listener is
				// reassigned on every bind because the view may be recycled for a different score.
				if (mShowButton && !score.isMyScore) {
					holder.newchallenge.setVisibility(View.VISIBLE);
					holder.newchallenge.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mContext, ChallengeCreateArenaActivity.class);
							intent.putExtra("userId", score.getUserId());
							intent.putExtra("userName", score.getName());
							mContext.startActivity(intent);
						}
					});
				} else
					holder.newchallenge.setVisibility(View.GONE);

				// Rows for the player's own score do nothing when tapped; other rows open a
				// three-choice dialog whose index selects the action below.
				rView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (score != null && !score.isMyScore) {
							new AlertDialog.Builder(mContext).setTitle(ResourcesUtil.getString("gc_friend_dialog_title"))
									.setItems(ResourcesUtil.getArray("gc_array_player_dialog"), new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {
											switch (which) {
											case 0:
												// Option 0 fetches the user's info first, caching
												// the result in the database, and opens the home
												// page only when a non-null user comes back. Both
												// failure and the string-result success show the
												// message and close the progress dialog.
												mActivity.showProgressDialog(ResourcesUtil.getString("gc_checking_access_permission"));
												User.getUserInfo(score.getUserId(), new User.LoadCallback() {
													@Override
													public void onFailure(String resultDesc) {
														mActivity.closeProgressDialog();
														Util.showMessage(mActivity, resultDesc);
													}

													@Override
													public void onSuccess(User user) {
														mActivity.closeProgressDialog();

														if (user != null) {
															DBHelper.getHelper(mContext).saveUser(user);

															Intent intent = new Intent(mActivity, UserHomeActivity.class);
															intent.putExtra("userId", user.getUserId());
															intent.putExtra("userName", user.getName());
															mActivity.startActivity(intent);
														}
													}

													@Override
													public void onSuccess(String resultDesc) {
														mActivity.closeProgressDialog();
														Util.showMessage(mActivity, resultDesc);
													}
												});
												break;
											case 1:
												Intent intent = new Intent(mActivity, ChallengeCreateArenaActivity.class);
												intent.putExtra("userId", score.getUserId());
												intent.putExtra("userName", score.getName());
												mActivity.startActivity(intent);
												break;
											case 2:
												Intent intent_Message = new Intent(mActivity, MessageSendActivity.class);
												intent_Message.putExtra("userId", score.getUserId());
												intent_Message.putExtra("userName", score.getName());
												mActivity.startActivity(intent_Message);
												break;
											}

										}
									}).create().show();
						}
					}

				});

				// Ranks 1, 2 and 3 swap the numeric text for a medal; any other rank shows the
				// number. Both views are set on every bind so a recycled row cannot keep a stale
				// medal.
				if (mShowRankIcon) {
					switch (score.getRank()) {
					case 1:
						holder.iconRank.setImageResource(ResourcesUtil.getDrawableId("gc_icon_medal_1"));
						holder.iconRank.setVisibility(View.VISIBLE);
						holder.rank.setVisibility(View.GONE);
						break;
					case 2:
						holder.iconRank.setImageResource(ResourcesUtil.getDrawableId("gc_icon_medal_2"));
						holder.iconRank.setVisibility(View.VISIBLE);
						holder.rank.setVisibility(View.GONE);
						break;
					case 3:
						holder.iconRank.setImageResource(ResourcesUtil.getDrawableId("gc_icon_medal_3"));
						holder.iconRank.setVisibility(View.VISIBLE);
						holder.rank.setVisibility(View.GONE);
						break;
					default:
						holder.iconRank.setVisibility(View.GONE);
						holder.rank.setVisibility(View.VISIBLE);
						break;
					}
				} else {
					holder.iconRank.setVisibility(View.GONE);
					holder.rank.setVisibility(View.VISIBLE);
				}

			}
		} else
			rView = mLoadingDataError ? Util.getTextItem(mContext, mInflater, (byte) 5) : Util.getTextItem(mContext, mInflater, (byte) 4);

		return rView;
	}

	public boolean isShowButton() {
		return mShowButton;
	}

	public boolean isShowRankIcon() {
		return mShowRankIcon;
	}

	/**
	 * Stores the caller's list reference directly; getCount and getView read it on each call.
	 */
	public void setItems(List items) {
		this.items = items;
	}

	public void setShowButton(boolean showButton) {
		mShowButton = showButton;
	}

	public void setShowRankIcon(boolean showRankIcon) {
		mShowRankIcon = showRankIcon;
	}

	/**
	 * Caches the row's child views in the row's tag so rebinding skips findViewById.
	 */
	final static class ViewHolder {
		ImageView iconRank;
		TextView rank;
		TextView userName;
		ImageView icon;
		TextView scoreValue;
		TextView scoreDate;
		Button newchallenge;
	}

}
