/*
 * Builds a dialog that lets the user pick where to share a game, from a two-row list with one icon
 * and one label per row. initData stores the game fields, initView inflates the list and its click
 * handling, and showAsDialog then wraps that view in a dialog. Row 0 opens ShareCreateActivity and
 * row 1 opens a ShareLoginView dialog; both close this dialog first.
 */
package cn.telvebex.gamecommunity.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.telvebex.gamecommunity.activity.ShareCreateActivity;
import cn.telvebex.gamecommunity.adapter.ShareCategoryAdapter;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;

/**
 * 用户选择分享到哪里的页面
 */
public class ShareCategoryView {

    Context mContext;
    Dialog mDialog;

    String mGameId;
    String mGameName;
    String mGameDetailUrl;
    ShareLoginView shareDialog;

    private ShareCategoryAdapter mAdapterShare;
    /**
     * Parallel arrays read by the adapter; index 0 and index 1 must stay in the order the click
     * switch handles positions 0 and 1. Both are built when the object is constructed, so
     * ResourcesUtil must already be able to resolve these names.
     */
    private Drawable[] shareDrawables = new Drawable[] { ResourcesUtil.getDrawable("gc_icon"), ResourcesUtil.getDrawable("gc_xinlang_logo") };
    private int[] shareTexts = new int[] { ResourcesUtil.getString("gc_share_category_community"), ResourcesUtil.getString("gc_share_category_xinlang") };
    private ListView mLvShare;
    private View shareView;

    public ShareCategoryView(Context context) {
        this.mContext = context;

    }

    /**
     * Sets only the game id; name and URL keep any earlier values, or stay null if never set.
     */
    public void initData(String gameId) {
        mGameId = gameId;
    }

    public void initData(String gameId, String gameName, String gameDetailUrl) {
        mGameId = gameId;
        mGameName = gameName;
        mGameDetailUrl = gameDetailUrl;

    }

    public void initView() {// 初始化界面
        LayoutInflater factory = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        shareView = factory.inflate(ResourcesUtil.getLayout("gc_dialog_share_category"), null);
        mLvShare = (ListView) shareView.findViewById(ResourcesUtil.getId("gcLvShareCategory"));
        mAdapterShare = new ShareCategoryAdapter(mContext, shareDrawables, shareTexts);
        mLvShare.setAdapter(mAdapterShare);
        mLvShare.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                switch (position) {
                case 0:
                    mDialog.dismiss();
                    // Without a game id the activity is opened with no extras; otherwise the id,
                    // name and detail URL are passed under the keys gameId, gameName and gameUrl.
                    if (TextUtils.isEmpty(mGameId)) {
                        mContext.startActivity(new Intent(mContext, ShareCreateActivity.class));
                    }
                    else {
                        Intent intent = new Intent(mContext, ShareCreateActivity.class);
                        intent.putExtra("gameId", mGameId);
                        intent.putExtra("gameName", mGameName);
                        intent.putExtra("gameUrl", mGameDetailUrl);
                        mContext.startActivity(intent);
                    }
                    break;
                case 1:
                    mDialog.dismiss();
                    // A new login dialog is built on each click with flag 0, which makes it show
                    // the flag-0 logo, button text and saved account.
                    shareDialog = new ShareLoginView(mContext);
                    shareDialog.initView(mGameId, 0);
                    shareDialog.showAsDialog(mContext);
                    break;
                default:
                    break;
                }
            }
        });

    }

    /**
     * Must follow initView, which creates shareView; it also creates mDialog, which the row clicks
     * dismiss.
     */
    public void showAsDialog(Context context) {
        mDialog = new Dialog(context, ResourcesUtil.getStyle("dialog"));
        mDialog.setContentView(shareView);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.show();
    }

}
