/*
 * Lists messages, with a separate row layout for messages the current user sent. For type 0
 * messages it shows the sender and optional new/total counts, and for other types it shows the
 * subject. Sender pictures come from a soft-reference bitmap cache keyed by picture URL, then from
 * the DBHelper user row, then from a User.getUserProfiles request. Pictures for other types come
 * from the category in CommunityActivity.sCategory. getCount adds a footer slot when another page
 * exists, and getView draws it as a status row.
 */
package cn.telvebex.gamecommunity.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.telvebex.gamecommunity.activity.CommunityActivity;
import cn.telvebex.gamecommunity.api.GameCommunityMain;
import cn.telvebex.gamecommunity.db.DBHelper;
import cn.telvebex.gamecommunity.resource.Category;
import cn.telvebex.gamecommunity.resource.Message;
import cn.telvebex.gamecommunity.resource.User;
import cn.telvebex.gamecommunity.utility.Const;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.Util;

import java.lang.ref.SoftReference;
import java.util.List;

public class MessageListAdapter extends BaseListAdapter {

    private List items;
    /**
     * When true, type 0 rows show "(new/total)" after the sender and keep the content to one
     * ellipsized line.
     */
    private boolean mShowCount = true;

    public MessageListAdapter(Context ctx) {
        super(ctx);
    }

    /**
     * Needs a non-empty sender and picture URL, otherwise the icon view is left untouched. A cache
     * entry whose bitmap was reclaimed is removed and the lookup falls through to the database.
     */
    private void getIcon(Message message, ImageView icon) {
        if (message == null || TextUtils.isEmpty(message.getMessageFrom())
                || TextUtils.isEmpty(message.getProfilePictureUrl())) return;
        if (mSoftBitmapCache.containsKey(message.getProfilePictureUrl())) {
            if (mSoftBitmapCache.get(message.getProfilePictureUrl()).get() != null) {
                icon.setImageBitmap(mSoftBitmapCache.get(message.getProfilePictureUrl()).get());
                return;
            } else {
                mSoftBitmapCache.remove(message.getProfilePictureUrl());
            }
        }
        // Puts the default user picture in place before any database or network step, so the row
        // never shows a stale bitmap meanwhile.
        icon.setImageResource(Const.IMG_USER);
        if (!isBusy()) {
            DBHelper dbHelper = DBHelper.getHelper(mContext);
            User user = dbHelper.getUserById(message.getMessageFromId());
            if (user != null && user.getProfileBlob() != null) {
                Bitmap bmp = Util.getBitmapFromBytes(user.getProfileBlob());
                // Stores the decoded database bitmap under the picture URL, so later rows with the
                // same URL hit the cache and skip decoding.
                mSoftBitmapCache.put(message.getProfilePictureUrl(), new SoftReference<Bitmap>(bmp));
                icon.setImageBitmap(bmp);
            } else {
                // clearCache runs before each profile request; the last argument to
                // getUserProfiles is true when no user row exists and false when the row lacks
                // picture bytes.
                if (user == null) {
                    clearCache();
                    User new_user = new User(message.getMessageFromId(), message.getProfilePictureUrl());
                    User.getUserProfiles(mContext, this, new_user, true);
                } else {
                    if (user.getProfileBlob() == null) {
                        clearCache();
                        User new_user = new User(message.getMessageFromId(), message.getProfilePictureUrl());
                        User.getUserProfiles(mContext, this, new_user, false);
                    }
                }
            }
        }
    }

    /**
     * Looks up the category under the key "MessageType" plus the type number, e.g. type 2 reads
     * "MessageType2". With no such category the icon is left unchanged; a category without bytes
     * triggers Category.getCategoryIcon.
     */
    private void getTypeIcon(Message message, ImageView icon) {
        Category category = CommunityActivity.sCategory.get("MessageType" + message.getType());
        if (category != null) {
            if (category.getBlob() != null) {
                icon.setImageBitmap(Util.getBitmapFromBytes(category.getBlob()));
            } else {
                Category.getCategoryIcon(mContext, this, category);
            }
        }
    }

    @Override
    public int getCount() {
        int count = 0;
        if (items != null) count = items.size();
        // 0 items gives 1 for the message row; otherwise one slot is added for the next-page
        // footer, e.g. 20 messages with mHasNextPage give 21.
        if (count == 0) {
            count = 1;
        } else {
            if (mHasNextPage) count++;
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        if (items != null && position >= 0 && position < items.size()) return items.get(position);
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Returns the message's own numeric id; invalid positions and null entries give -1.
        if (items != null && position >= 0 && position < items.size() && items.get(position) != null)
            return ((Message) items.get(position)).getMessageId();
        return -1;
    }

    public List getItems() {
        return items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        if (items == null || items.size() == 0) {
            if (mShowHeader) {
                if (mLoadingDataError) {
                    view = Util.getTextItem(mContext, mInflater, (byte) 5);
                } else {
                    view = Util.getTextItem(mContext, mInflater, ResourcesUtil.getString("gc_message_empty_content"));
                }
            } else {
                view = Util.getTextItem(mContext, mInflater, (byte) 3);
            }
        } else {
            // The current user's id decides which of the two row layouts each message gets.
            String userId = GameCommunityMain.getInstance().getCurrentUser().getUserId();
            if (position < items.size()) {
                Message message = (Message) items.get(position);
                if (message == null) {
                    view = Util.getTextItem(mContext, mInflater, (byte) 1);
                } else {
                    // A new view is inflated for each call, with the "my" layout chosen when the
                    // sender id equals the current user's id.
                    if (userId.equals(message.getMessageFromId())) {
                        view = mInflater.inflate(ResourcesUtil.getLayout("gc_list_item_message_my"), null);
                    } else {
                        view = mInflater.inflate(ResourcesUtil.getLayout("gc_list_item_message"), null);
                    }
                    ViewHolder holder=null;
                    if (view.getTag() == null) {
                        holder = new ViewHolder();
                        holder.messageFrom = (TextView) view
                                .findViewById(ResourcesUtil.getId("gcTvMessageFrom"));
                        holder.content = (TextView) view
                                .findViewById(ResourcesUtil.getId("gcTvMessageContent"));
                        holder.dateline = (TextView) view
                                .findViewById(ResourcesUtil.getId("gcTvMessageTime"));
                        holder.icon = (ImageView) view
                                    .findViewById(ResourcesUtil.getId("gcIvUserIcon"));
                        view.setTag(holder);
                     }else {
                         holder  = (ViewHolder) view.getTag();
                     }

                    // Only type 0 rows show the sender; with counts shown, 2 new of 5 gives
                    // "sender(2/5)".
                    if (message.getType() != 0) {
                        holder.messageFrom.setText(message.getSubject());
                    } else {
                        if (mShowCount) {
                            holder.content.setSingleLine(true);
                            holder.content.setEllipsize(TextUtils.TruncateAt.END);
                            holder.messageFrom.setText(message.getMessageFrom() + "(" + message.getNewCount()
                                    + "/" + message.getCount() + ")");
                        } else {
                            holder.messageFrom.setText(message.getMessageFrom());
                        }
                    }
                    holder.content.setText(message.getContent());
                    holder.dateline.setText(Util.getShortDate(message.getDateline()));
                    // Type 0 loads the sender's profile picture; every other type uses its
                    // category icon.
                    switch (message.getType()) {
                        case 0:
                            getIcon(message, holder.icon);
                            break;
                        default:
                            getTypeIcon(message, holder.icon);
                    }
                }
            } else {
                // Reached for the footer slot that getCount adds for mHasNextPage: error text
                // after a failed load, otherwise the status row with code 4.
                if (mLoadingDataError) {
                    view = Util.getTextItem(mContext, mInflater, (byte) 5);
                } else {
                    view = Util.getTextItem(mContext, mInflater, (byte) 4);
                }
            }
        }
        return view;
    }

    public boolean isShowCount() {
        return mShowCount;
    }

    public void setItems(List items) {
        this.items = items;
    }

    /**
     * Affects only type 0 rows, and only on their next getView.
     */
    public void setShowCount(boolean mShowCount) {
        this.mShowCount = mShowCount;
    }

    /**
     * Caches the icon and three text views of the message layouts; both layouts must use the same
     * view ids.
     */
    static final class ViewHolder {
        ImageView icon;
        TextView messageFrom;
        TextView content;
        TextView dateline;
    }

}
