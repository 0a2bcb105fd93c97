/*
 * Manages a popup menu with three entries: switch account, refresh and help. The whole popup, with
 * its icons and handlers, is built once in the constructor. Each entry highlights while pressed
 * and fires its click on release. Every click closes the popup before acting: it opens the login
 * screen, asks a CommunityActivity to fetch data, or opens the help screen. show places the popup
 * at the top-right corner, just below the title bar. showWhenSaveInstanceState re-places it only
 * while it is visible.
 */
package cn.telvebex.gamecommunity.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import cn.telvebex.gamecommunity.activity.CommunityActivity;
import cn.telvebex.gamecommunity.activity.LoginActivity;
import cn.telvebex.gamecommunity.activity.SystemHelpActivity;
import cn.telvebex.gamecommunity.db.DBHelper;
import cn.telvebex.gamecommunity.resource.Category;
import cn.telvebex.gamecommunity.utility.Const;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.Util;

public class ToolMenuView {

	Context mContext;
	/**
	 * Vertical offset of the popup in pixels, computed in initPopup as title bar height plus
	 * status bar height; e.g. 48 and 25 give 73.
	 */
	private int mPopupWindowTop = 0;
	PopupWindow mPopupWindow;
	private LayoutInflater mInflater;
	private ImageView mIvChangeAccount, mIvRefresh, mIvHelp;
	private Category mCgAccount, mCgRefresh, mCgHelp;

	public ToolMenuView(Context context) {
		mContext = context;
		initPopup();
	}

	/**
	 * ACTION_UP both clears the highlight and triggers the click. The entry touch listeners return
	 * true and consume every event, so this performClick is the only way the click listeners run.
	 */
	final void changeBackground(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			v.setBackgroundColor(Color.CYAN);
			break;
		case MotionEvent.ACTION_UP:
			v.setBackgroundColor(0);
			v.performClick();
			break;
		case MotionEvent.ACTION_CANCEL:
			v.setBackgroundColor(0);
			break;

		default:
			break;
		}

	}

	/**
	 * When no Category object is given, it is looked up in the database by the serial string. A
	 * missing or null result leaves the entry with the default image.
	 */
	private void getIcon(Category icon, ImageView imageView,
			String accountIconSerial) {
		Category ic;
		if (icon == null)
			ic = DBHelper.getHelper(mContext).getCategory(accountIconSerial);
		else
			ic = icon;
		// The default image is set first, so the entry shows something when neither the stored
		// bytes nor the category icon loader supplies one.
		imageView.setImageResource(Const.IMG_FUNC);
		if (ic != null && ic.getBlob() != null) {
			// Stored image bytes take priority; only a category without bytes falls back to
			// Category.getCategoryIcon.
			imageView.setImageBitmap(Util.getBitmapFromBytes(ic.getBlob()));
		} else if (ic != null)
			Category.getCategoryIcon(mContext, imageView, ic);

	}

	public void initPopup() {
		mInflater = (LayoutInflater) mContext
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View root = mInflater.inflate(
				ResourcesUtil.getLayout("gc_list_item_popup"), null);
		LinearLayout lnSwitch = (LinearLayout) root
				.findViewById(ResourcesUtil.getId("gcLnSwitching"));
		LinearLayout lnRefresh = (LinearLayout) root
				.findViewById(ResourcesUtil.getId("gcLnRefresh"));
		LinearLayout lnHelp = (LinearLayout) root
				.findViewById(ResourcesUtil.getId("gcLnHelp"));
		mIvChangeAccount=(ImageView)root
				.findViewById(ResourcesUtil.getId("gcIvAccount"));
		mIvRefresh=(ImageView)root
				.findViewById(ResourcesUtil.getId("gcIvRefresh"));
		mIvHelp=(ImageView)root
				.findViewById(ResourcesUtil.getId("gcIvHelp"));
		
		getIcon(mCgAccount,mIvChangeAccount ,"CHANGEACCOUNT");
		getIcon(mCgRefresh,mIvRefresh, "REFRESH");
		getIcon(mCgHelp,mIvHelp, "HELP");
		
		// The final true makes the popup focusable, so it takes key and touch focus while open.
		mPopupWindow = new PopupWindow(root, LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.setAnimationStyle(ResourcesUtil
				.getStyle("PopupAnimation"));
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setClippingEnabled(false);
		// PopupWindow relies on a background drawable to dismiss when touched outside; a fully
		// transparent ColorDrawable enables that without any visible background.
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
		mPopupWindow.setTouchInterceptor(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false lets every touch continue to the popup's normal handling instead
				// of being swallowed here.
				return false;
			}
		});
		mPopupWindowTop = mContext.getResources().getDimensionPixelSize(
				ResourcesUtil.getDimen("gc_title_bar_view_height"));
		mPopupWindowTop += mContext.getResources().getDimensionPixelSize(
				ResourcesUtil.getDimen("gc_status_bar_height"));
		lnSwitch.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				changeBackground(v, event);
				return true;

			}
		});

		lnSwitch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mPopupWindow.isShowing())
					mPopupWindow.dismiss();
				mContext.startActivity(new Intent(mContext, LoginActivity.class));

			}
		});
		lnRefresh.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				changeBackground(v, event);
				return true;

			}
		});

		lnRefresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mPopupWindow.isShowing())
					mPopupWindow.dismiss();
				// Refresh only does something when the popup was created with a CommunityActivity
				// context; otherwise it just closes the menu.
				if (mContext instanceof CommunityActivity)
					((CommunityActivity) mContext).fetchData();
			}
		});
		lnHelp.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				changeBackground(v, event);
				return true;

			}
		});

		lnHelp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mPopupWindow.isShowing())
					mPopupWindow.dismiss();
				mContext.startActivity(new Intent(mContext,
						SystemHelpActivity.class));
			}
		});
	}

	public void show(int width, int height, View parent) {
		// With RIGHT|TOP gravity the offsets are counted from the top-right corner, so the menu
		// hangs at the right edge just under the title bar. Clipping is turned off in initPopup,
		// so the offset applies even near the screen edge.
		mPopupWindow.showAtLocation(parent, Gravity.RIGHT | Gravity.TOP, -5,
				mPopupWindowTop);
	}

	public void showWhenSaveInstanceState(int width, int height,
			View anchorView) {
		// 如果正在显示则重新显示
		if (mPopupWindow.isShowing()) {
			// The popup is dismissed and shown again so it is positioned afresh against the given
			// anchor; a hidden popup is left hidden.
			mPopupWindow.dismiss();
			show(width, height, anchorView);
		}

	}
}
