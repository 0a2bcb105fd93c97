/*
 * Drives a title bar whose child views already exist in the layout and are looked up by id. It
 * switches between a logo-plus-menu style and a text-only style. It also remembers the window
 * size, which a ToolMenuView popup uses when the menu icon is tapped. initView must be called
 * before setText, setTitleSytle or showToolMenu, because those use views and the popup created
 * there.
 */
package cn.telvebex.gamecommunity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.telvebex.gamecommunity.utility.ResourcesUtil;

public class TitleBarView extends LinearLayout {
 public static final int TB_DEFAULT = 1;// 默认标题，显示logo，菜单工具
 public static final int TB_TITLE = 2;// 显示标题文本

 ImageView mIvMenuTool;
 private LinearLayout mLnlLogo;
 private LinearLayout mLnlTitle;
 private TextView mTvTitle;
 /**
  * Records the last value passed to setTitleSytle, even one that is neither TB_DEFAULT nor
  * TB_TITLE.
  */
 private int mTitleStyle = TB_DEFAULT;// 默认显示logo，和菜单工具
 int mWindowWidth;
 private int mWindowHeight;
 private String mText;

 private Context mContext;
 ToolMenuView mToolMenuView;

 public TitleBarView(Context context) {
  super(context);
  mContext = context;
 }

 public TitleBarView(Context context, AttributeSet attrs) {
  super(context, attrs);
  mContext = context;
 }

 public String getText() {
  return mText;
 }

 public int getTtleStyle() {
  return mTitleStyle;
 }

 public int getWindowHeight() {
  return mWindowHeight;
 }

 public int getWindowWidth() {
  return mWindowWidth;
 }

 /**
  * 初始化标题栏
  * 
  * @param windowWidth
  *            窗口宽度
  * @param windowHeight
  *            窗口高度
  * **/
 public void initView(int windowWidth, int windowHeight) {
  // Width and height are stored in fields and read again when the menu is clicked, so later
  // setWindowWidth or setWindowHeight calls change what the popup receives.
  this.mWindowWidth = windowWidth;
  setWindowHeight(windowHeight);
  setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
    LayoutParams.WRAP_CONTENT));
  // findViewById searches this view's children, so the title bar layout must already be inflated
  // before this runs, or these lookups return null.
  mLnlLogo = (LinearLayout) findViewById(ResourcesUtil
    .getId("gcLnlTitleBarLogo"));
  mLnlTitle = (LinearLayout) findViewById(ResourcesUtil
    .getId("gcLnlTitleBarTitle"));
  mIvMenuTool = (ImageView) findViewById(ResourcesUtil.getId("gcIvMenuTool"));
  mTvTitle = (TextView) findViewById(ResourcesUtil.getId("gcTvTitleBarText"));
  mToolMenuView = new ToolMenuView(mContext);
  mIvMenuTool.setOnClickListener(new View.OnClickListener() {

   @Override
   public void onClick(View v) {
    // The popup is shown with the window size current at click time, not the size passed to
    // initView.
    mToolMenuView.show(mWindowWidth, getWindowHeight(), mIvMenuTool);
   }
  });
  // Every initView call resets the bar to the logo-and-menu style.
  setTitleSytle(TB_DEFAULT);
 }

 /**
  * 设置标题文本
  * 
  * @param text
  */
 public void setText(String text) {
  mTvTitle.setText(text);
  mText = text;
 }

 /**
  * 设置标题风格
  * 
  * @param style
  */
 public void setTitleSytle(int style) {
  // Only TB_TITLE hides the logo and menu icon; any other value falls into the default branch,
  // which shows all three parts.
  switch (style) {
  case TB_TITLE:
   mLnlLogo.setVisibility(View.GONE);
   mIvMenuTool.setVisibility(View.GONE);
   mLnlTitle.setVisibility(View.VISIBLE);
   break;

  default:
   mLnlTitle.setVisibility(View.VISIBLE);
   mLnlLogo.setVisibility(View.VISIBLE);
   mIvMenuTool.setVisibility(View.VISIBLE);
   break;
  }
  mTitleStyle = style;
 }

 /**
  * 
  * @param height
  *            窗口高度
  */
 public void setWindowHeight(int height) {
  this.mWindowHeight = height;
 }

 /**
  * 
  * @param width
  *            窗口宽度
  */
 public void setWindowWidth(int width) {
  this.mWindowWidth = width;
 }

 /**
  * 
  * @param height
  *            窗口高度
  */
 public void showToolMenu(int width, int height) {
  this.mWindowWidth = width;
  setWindowHeight(height);
  // Updates the stored size, then re-shows the popup only if it is already on screen.
  mToolMenuView.showWhenSaveInstanceState(width, height, mIvMenuTool);
 }

}
