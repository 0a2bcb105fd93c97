/*
 * Builds the rows of an achievement list and lets the user pick an unlocked achievement's title as
 * their user title. getView fills a recycled ViewHolder row from each Achievement and calls
 * getIcon for its picture. getIcon tries the icon bytes on the achievement, then the DBHelper
 * copy, then asks Achievement.getAchievemetnIcon to fetch it with this adapter as target.
 * refreshIcons copies a delivered icon blob onto the matching list entry. Tapping the set-title
 * link sends User.setTitle behind a progress dialog and, on success, updates the current user's
 * title in memory.
 */
package cn.telvebex.gamecommunity.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.telvebex.gamecommunity.activity.BaseActivity;
import cn.telvebex.gamecommunity.api.GameCommunityMain;
import cn.telvebex.gamecommunity.db.DBHelper;
import cn.telvebex.gamecommunity.resource.Achievement;
import cn.telvebex.gamecommunity.resource.User;
import cn.telvebex.gamecommunity.utility.Const;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.Util;

import java.util.Iterator;
import java.util.List;

public class MedalListAdapter extends BaseListAdapter {

    /**
     * Raw list of Achievement entries supplied through setItems; null or empty makes the adapter
     * show one status row instead of achievements.
     */
    private List items;
    /**
     * When true, unlocked achievements show the underlined set-title link; see setIsShowUnlocked.
     */
    private boolean mIsShowUnlocked;

    public MedalListAdapter(Context ctx) {
        super(ctx);
    }

    public MedalListAdapter(BaseActivity activity) {
        super(activity);
    }

    /**
     * Resolves the icon in three steps: bytes already on the achievement, then the database row
     * with the same id, then a fetch request. Each decoded bitmap for a locked achievement goes
     * through Util.getUnloadedBitmap before display.
     */
    private void getIcon(final Achievement achievement, ImageView icon) {
        if (achievement == null) return;
        if (achievement.getIconBlob() != null) {
            Bitmap bmp = Util.getBitmapFromBytes(achievement.getIconBlob());
            if (!achievement.isUnlocked()) bmp = Util.getUnloadedBitmap(bmp, true);
            icon.setImageBitmap(bmp);
        } else {
            // Shows the default medal image first so a recycled row never keeps the previous
            // achievement's picture while this one's icon is missing.
            icon.setImageResource(Const.IMG_MEDAL);
            // Database and fetch work is skipped while isBusy() is true or the achievement has no
            // icon URL, leaving the default image until the next getView.
            if (!isBusy() && !TextUtils.isEmpty(achievement.getIconUrl())) {
                DBHelper dbHelper = DBHelper.getHelper(mContext);
                Achievement temp = dbHelper.getAchievementById(achievement.getAchievementId());
                if (temp != null && temp.getIconBlob() != null) {
                    // Caches the database bytes on the in-memory achievement so the next getView
                    // for this row takes the first branch and skips the database.
                    achievement.setIconBlob(temp.getIconBlob());
                    Bitmap bmp = Util.getBitmapFromBytes(temp.getIconBlob());
                    if (!achievement.isUnlocked()) bmp = Util.getUnloadedBitmap(bmp, true);
                    icon.setImageBitmap(bmp);
                } else {
                    // The last argument to getAchievemetnIcon is true when no database row exists
                    // and false when a row exists without icon bytes.
                    if (temp == null) {
                        achievement.setType(1);
                        Achievement.getAchievemetnIcon(mContext, this, achievement, true);
                    } else {
                        if (temp.getIconBlob() == null) {
                            achievement.setType(1);
                            Achievement.getAchievemetnIcon(mContext, this, achievement, false);
                        }
                    }
                }
            }
        }
    }

    @Override
    public int getCount() {
        int count = 0;
        if (items != null) count = items.size();
        // An empty or null list still reports 1 so getView can draw the empty or error message
        // row, e.g. 0 items gives a count of 1 and 7 items gives 7.
        return count == 0 ? 1 : count;
    }

    @Override
    public Object getItem(int position) {
        if (items != null && position >= 0 && position < items.size()) return items.get(position);
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The achievement id is a string parsed with Long.parseLong, so an id that is not a
        // decimal long throws NumberFormatException; out-of-range positions and null entries give
        // -1.
        if (items != null && position >= 0 && position < items.size() && items.get(position) != null)
            return Long.parseLong(((Achievement) items.get(position)).getAchievementId());
        return -1;
    }

    public List getItems() {
        return items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        if (items == null || items.size() == 0) {
            // With no items, mShowHeader picks between the error or empty-medal text and the
            // status row with code 3.
            if (mShowHeader) {
                if (mLoadingDataError) {
                    view = Util.getTextItem(mContext, mInflater, (byte) 5);
                } else {
                    view = Util.getTextItem(mContext, mInflater, ResourcesUtil.getString("gc_medal_empty_content"));
                }
            } else {
                view = Util.getTextItem(mContext, mInflater, (byte) 3);
            }
        } else {
            if (position < items.size()) {
                final Achievement achievement = (Achievement) items.get(position);
                // A null list entry is drawn as a status row with code 1 instead of an achievement
                // row.
                if (achievement == null) {
                    view = Util.getTextItem(mContext, mInflater, (byte) 1);
                } else {
                    ViewHolder holder = null;
                    // A recycled view is reused only if it carries a tag, because status rows from
                    // Util.getTextItem are not built from the medal layout and their holder fields
                    // would be missing.
                    if (convertView != null && convertView.getTag() != null) {
                        view = convertView;
                        holder = (ViewHolder) view.getTag();
                    } else {
                        view = mInflater.inflate(ResourcesUtil.getLayout("gc_list_item_medal"), null);
                        holder = new ViewHolder();
                        holder.imgIcon = (ImageView) view.findViewById(ResourcesUtil
                                .getId("achievement_icon"));
                        holder.tvName = (TextView) view.findViewById(ResourcesUtil
                                .getId("achievement_name"));
                        holder.tvDescription = (TextView) view.findViewById(ResourcesUtil
                                .getId("achievement_description"));
                        holder.tvSetTitle = (TextView) view.findViewById(ResourcesUtil
                                .getId("gc_text1"));
                        view.setTag(holder);
                    }
                    holder.tvName.setText(achievement.getTitle());
                    holder.tvDescription.setText(achievement.getDescription());
                    // The link needs both an unlocked achievement and mIsShowUnlocked; otherwise
                    // it is GONE, so it takes no space in locked rows.
                    if (achievement.isUnlocked() && mIsShowUnlocked) {
                        holder.tvSetTitle.setVisibility(View.VISIBLE);
                        // 下划线
                        holder.tvSetTitle.setText(Html.fromHtml("<u>"
                                + mContext.getString(ResourcesUtil.getString("gc_achievement_set_title"))
                                + "</u>"));
                    } else {
                        holder.tvSetTitle.setVisibility(View.GONE);
                    }
                    getIcon(achievement, holder.imgIcon);
                    // The listener is set again on every bind so a recycled row's link always
                    // captures this row's achievement rather than the one it showed before.
                    holder.tvSetTitle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mActivity.showProgressDialog(ResourcesUtil.getString("gc_processing"));
                            // Both outcomes show the server message and close the progress dialog
                            // opened above; only onSuccess changes the cached user's title.
                            User.SetTitleCallback callback = new User.SetTitleCallback() {
                                @Override
                                public void onFailure(String msg) {
                                    Util.showMessage(mContext, msg);
                                    mActivity.closeProgressDialog();
                                }

                                @Override
                                public void onSuccess(String msg) {
                                    Util.showMessage(mContext, msg);
                                    mActivity.closeProgressDialog();
                                    GameCommunityMain.getInstance().getCurrentUser()
                                            .setUserTitle(achievement.getTitle());
                                }
                            };
                            User.setTitle(achievement.getAchievementId(), callback);
                        }
                    });
                }
            } else {
                // Positions at or past the item count get a status row, the error text when
                // mLoadingDataError is set and code 4 otherwise.
                if (mLoadingDataError) {
                    view = Util.getTextItem(mContext, mInflater, (byte) 5);
                } else {
                    view = Util.getTextItem(mContext, mInflater, (byte) 4);
                }
            }
        }
        return view;
    }

    public boolean isIsShowUnlocked() {
        return mIsShowUnlocked;
    }

    @Override
    public void refreshIcons(Achievement achievement) {
        if (achievement == null || achievement.getAchievementId() == null
                || items == null || items.isEmpty()) return;
        Iterator iterator = items.iterator();
        Achievement temp = null;
        while (iterator.hasNext()) {
            temp = (Achievement) iterator.next();
            if (temp != null && achievement.getAchievementId().equals(temp.getAchievementId())) {
                temp.setIconBlob(achievement.getIconBlob());
                break;
            }
        }
    }

    public void setIsShowUnlocked(boolean isShowUnlocked) {
        mIsShowUnlocked = isShowUnlocked;
    }

    public void setItems(List items) {
        this.items = items;
    }

    /**
     * Holds the four views found in gc_list_item_medal so a recycled row skips findViewById
     * lookups.
     */
    static final class ViewHolder {
        ImageView imgIcon;
        TextView tvName;
        TextView tvDescription;
        TextView tvSetTitle;
    }

}
