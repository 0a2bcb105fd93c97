/*
 * Shows pending friend requests, each with the requester's name set in colored HTML markup, the
 * request date formatted by Const.DATE_SHORT, and accept and ignore buttons. Accept calls
 * User.acceptFriendApply at once, while ignore first asks for confirmation through
 * Util.showConfirmDialog and then calls User.ignoreFriendApply. Both actions open mActivity's
 * progress dialog before the request, and both callbacks close it. On success the callback removes
 * that User from items, calls DBHelper.deleteUsers, and refreshes the list; on failure it shows a
 * localized message followed by the response body and leaves the list unchanged. Empty lists and
 * the paging row are handled as in the other list adapters.
 */
package cn.telvebex.gamecommunity.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.telvebex.gamecommunity.activity.BaseActivity;
import cn.telvebex.gamecommunity.db.DBHelper;
import cn.telvebex.gamecommunity.resource.User;
import cn.telvebex.gamecommunity.utility.Const;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.Util;

import java.util.List;

public class ApplyListAdapter extends BaseListAdapter {

  /**
   * Package-visible and changed by the button callbacks through items.remove(user). The list
   * passed to setItems must therefore support removal, and the caller's reference sees the same
   * removals.
   */
  List items;

  public ApplyListAdapter(Context context) {
    super(context);
  }

  public ApplyListAdapter(BaseActivity activity) {
    super(activity);
  }

  private static final class ViewHolder {
    TextView username;
    TextView appltDate;
    Button accept;
    Button ignore;
  }

  public int getCount() {
    // An empty or null list gives 1 row. Otherwise the count is the list size plus one when
    // mHasNextPage is set, so 4 requests with more pages gives 5.
    int count = 0;
    if (items != null) {
      count = items.size();
    }
    if (count == 0) {
      // 显示EMPTY项
      return 1;
    } else {
      if (mHasNextPage) {
        // 多显示一项"Loading"
        count++;
      }
      return count;
    }
  }

  public Object getItem(int position) {
    if (items != null && position >= 0 && position < items.size()) {
      return items.get(position);
    } else {
      return null;
    }
  }

  public long getItemId(int position) {
    // Parses the user's id as a number. A null entry or a position outside the list gives -1.
    if (items != null && position >= 0 && position < items.size() && items.get(position) != null) {
      return Long.parseLong(((User) items.get(position)).getUserId());
    } else {
      return -1;
    }
  }

  public List getItems() {
    return items;
  }

  public View getView(int position, View convertView, ViewGroup parent) {
    View result = null;
    if (items == null || items.size() == 0) {
      if (mShowHeader) {
        if (mLoadingDataError) {
          result =
              Util.getTextItem(mContext, mInflater,
                  (byte) 5);
        } else {
          result =
              Util.getTextItem(mContext, mInflater,
                  ResourcesUtil.getString("gc_friend_apply_empty_content"));
        }
      } else {
        result =
            Util.getTextItem(mContext, mInflater,
                (byte) 3);
      }
    } else if (position < items.size()) {
      // Declared final so the click listeners and request callbacks created below can capture this
      // exact object.
      final User user = (User) items.get(position);
      if (user == null) {
        result =
            Util.getTextItem(mContext, mInflater,
                (byte) 1);
      } else {
        ViewHolder holder = null;
        // Only tagged views are reused. Untagged text rows from the other branches are not reused
        // here; a new row is inflated instead.
        if (convertView != null && convertView.getTag() != null) {
          result = convertView;
          holder = (ViewHolder) result.getTag();
        } else {
          result =
              mInflater
                  .inflate(ResourcesUtil.getLayout("gc_list_item_user_apply"),
                      null);
          holder = new ViewHolder();
          holder.username =
              (TextView) result.findViewById(ResourcesUtil
                  .getId("gcTvUserName"));
          holder.appltDate =
              (TextView) result.findViewById(ResourcesUtil
                  .getId("gcTvApplyDate"));
          holder.accept =
              (Button) result.findViewById(ResourcesUtil.getId("gcBtnAccept"));
          holder.ignore =
              (Button) result.findViewById(ResourcesUtil.getId("gcBtnIgnore"));
          result.setTag(holder);
        }
        String name = user.getName();
        // the user name is escaped so it is shown as plain text inside the markup
        String safeName = name == null ? null : TextUtils.htmlEncode(name);
        holder.username.setText(Html.fromHtml("<font color='#4996C8'>" + safeName
            + "</font>" + " "
            + mContext.getString(ResourcesUtil.getString("gc_friend_request"))));
        // The date comes from getDateline and is formatted with the shared Const.DATE_SHORT
        // formatter.
        holder.appltDate.setText(Const.DATE_SHORT.format(user.getDateline()));
        // The listeners are replaced on every bind, so a recycled row's buttons act on the user
        // now shown. The callbacks remove the bound user object rather than a position.
        holder.accept.setOnClickListener(new OnClickListener() {
          public void onClick(View v) {
            // The progress dialog opens before the request starts. Each of the two callbacks
            // closes it on its own path.
            mActivity.showProgressDialog(ResourcesUtil.getString(
                "gc_processing"));
            User.acceptFriendApply(user.getUserId(),
                new User.AcceptFriendApplyCallback() {
                  public void onSuccess(String respBody) {
                    Util
                        .showMessage(
                            mContext,
                            String
                                .format(
                                    mContext
                                        .getString(ResourcesUtil
                                            .getString("gc_friend_accept_ok")),
                                    user.getName()));
                    // Removal is by object, so it still finds the right entry if earlier rows were
                    // removed after this one was bound. notifyDataSetChanged then reruns getCount
                    // and getView, and removing the last request brings up the single empty-list
                    // row.
                    items.remove(user);
                    DBHelper.getHelper(mContext).deleteUsers(1);
                    ApplyListAdapter.this.notifyDataSetChanged();
                    mActivity.closeProgressDialog();
                  }

                  public void onFailure(String respBody) {
                    // The failure text is the localized prefix joined directly to respBody. items
                    // and the database are left as they were.
                    Util
                        .showMessage(
                            mContext,
                            mContext
                                .getString(ResourcesUtil
                                    .getString("gc_friend_accept_failed"))
                                + respBody);
                    mActivity.closeProgressDialog();
                  }
                });
          }
        });
        holder.ignore.setOnClickListener(new OnClickListener() {
          public void onClick(View v) {
            // The request starts only from the confirm dialog's listener. The trailing null is
            // passed as the dialog's other listener argument.
            Util.showConfirmDialog(mContext, mContext
                .getString(ResourcesUtil.getString("gc_friend_confirm_ignore_apply")),
              new OnClickListener() {
                @Override
                public void onClick(View v) {
                  mActivity.showProgressDialog(ResourcesUtil.getString(
                      "gc_processing"));
                  User.ignoreFriendApply(user.getUserId(),
                      new User.IgnoreFriendApplyCallback() {
                        public void onSuccess(String respBody) {
                          Util.showMessage(mContext, ResourcesUtil.getString(
                              "gc_friend_reject_ok"));
                          // Follows the same order as the accept path: remove the user, call
                          // deleteUsers with its own argument, refresh, then close the dialog.
                          items.remove(user);
                          DBHelper.getHelper(mContext).deleteUsers(2);
                          ApplyListAdapter.this.notifyDataSetChanged();
                          mActivity.closeProgressDialog();
                        }

                        public void onFailure(String respBody) {
                          Util
                              .showMessage(
                                  mContext,
                                  mContext
                                      .getString(ResourcesUtil
                                          .getString("gc_friend_reject_failed"))
                                      + respBody);
                          mActivity.closeProgressDialog();
                        }
                      });
                }
              },
              null
            );
          }
        });
      }
    } else {
      // Reached for the extra row counted when mHasNextPage is set. It shows the error text item
      // if loading failed.
      if (mLoadingDataError) {
        result =
            Util.getTextItem(mContext, mInflater,
                (byte) 5);
      } else {
        result = Util.getTextItem(mContext, mInflater, (byte) 4);
      }
    }
    return result;
  }

  public void setItems(List items) {
    this.items = items;
  }

}
