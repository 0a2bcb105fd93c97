/*
 * Builds a horizontal strip of equal-width tab buttons from an array of string resource ids and
 * keeps one button highlighted. initView must run first, because it creates the button and
 * listener arrays. A tap on a button, whether from the user or from click, first restyles every
 * tab through changeButtonStyle. It then calls the listener stored for that index by setListener.
 */
package cn.telvebex.gamecommunity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.telvebex.gamecommunity.utility.ResourcesUtil;

public class TabView extends LinearLayout {

 private Button[] mButtons;
 /**
  * Holds one optional callback per tab, indexed like mButtons; it is recreated empty by every
  * initView call.
  */
 View.OnClickListener[] mListeners;
 private Context mContext;

 public TabView(Context context) {
  super(context);
  mContext = context;
 }

 public TabView(Context context, AttributeSet attrs) {
  super(context, attrs);
  mContext = context;
 }

 /**
  * Restyles every tab in a single pass, so exactly one button shows the selected look; e.g. with
  * three tabs and position 1, tab 1 gets the selected drawable and font colour 4, and tabs 0 and 2
  * get a transparent background and font colour 3.
  */
 final void changeButtonStyle(int position) {
  for (int i = 0; i < mButtons.length; i++) {
   if (i == position) {
    mButtons[i].setBackgroundResource(ResourcesUtil
      .getDrawableId("gc_icon_tab_selected"));
    mButtons[i]
      .setTextColor(getResources().getColor(
        ResourcesUtil.getColor("gc_font_color_4")));
   } else {
    mButtons[i].setBackgroundColor(getResources().getColor(
      ResourcesUtil.getColor("gc_transparent")));
    mButtons[i]
      .setTextColor(getResources().getColor(
        ResourcesUtil.getColor("gc_font_color_3")));
   }
  }
 }

 /**
  * 用户点击某个索引的按钮
  * 
  * @param position
  */
 public void click(int position) {
  // Indexes outside the range, or a call made before initView, are silently ignored.
  if (mButtons != null && position >= 0 && position < mButtons.length) {
   // Goes through the button's own click listener, so selection styling and the registered
   // callback behave exactly as for a real tap.
   mButtons[position].performClick();
  }
 }

 public void initView(int[] text) {
  initView(text, false);
 }

 /**
  * 初始化视图
  * 
  * @param text
  *            按钮文本
  * @param isMarginTop
  *            是否带上边距
  */
 public void initView(int[] text, boolean isMarginTop) {
  // Describes this strip inside its parent: full width, a fixed banner height, and equal side
  // margins taken from the same dimension used for the inner padding.
  LayoutParams p = new LayoutParams(LayoutParams.FILL_PARENT,
    LayoutParams.WRAP_CONTENT);
  // 边距
  int padding = mContext.getResources().getDimensionPixelSize(
    ResourcesUtil.getDimen("gc_common_margin_2.5"));
  p.height = mContext.getResources().getDimensionPixelSize(
    ResourcesUtil.getDimen("gc_normal_banner_height"));
  p.leftMargin = padding;
  p.rightMargin = padding;
  if (isMarginTop)// 是否带边距
   p.topMargin = mContext.getResources().getDimensionPixelSize(
     ResourcesUtil.getDimen("gc_common_margin_2"));
  else
   p.topMargin = 0;
  // 设置布局对齐参数
  setLayoutParams(p);
  setPadding(padding, 0, padding, 0);
  setGravity(Gravity.BOTTOM);
  setBackgroundResource(ResourcesUtil.getDrawableId("gc_normal_banner_background"));
  // Both arrays are replaced here, so setListener calls made before this point are lost and must
  // be repeated afterwards.
  mButtons = new Button[text.length];
  mListeners = new View.OnClickListener[text.length];
  // getDimensionPixelSize already returns pixels, which is why the text size is later applied with
  // COMPLEX_UNIT_PX instead of being scaled again.
  float dimenTextSize = mContext.getResources().getDimensionPixelSize(
    ResourcesUtil.getDimen("gc_button_text_size_m"));
  int color = getResources().getColor(ResourcesUtil.getColor("gc_font_color_3"));
  LinearLayout.LayoutParams p1 = new LinearLayout.LayoutParams(
    LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
  LinearLayout.LayoutParams p2 = new LinearLayout.LayoutParams(
    LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
  // Every wrapper shares p1 with weight 1, so the tabs split the strip's width equally.
  p1.weight = 1.0f;
  p1.gravity = Gravity.BOTTOM | Gravity.CENTER;
  p2.gravity = Gravity.CENTER_HORIZONTAL;
  for (int i = 0; i < text.length; i++) {
   // A final copy of the loop index is needed so each anonymous listener captures its own tab
   // index.
   final int j = i;
   LinearLayout ln = new LinearLayout(mContext);
   ln.setLayoutParams(p1);
   Button btn = new Button(mContext);
   btn.setText(text[i]);
   btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimenTextSize);
   btn.setTextColor(color);
   btn.setGravity(Gravity.CENTER);
   btn.setLayoutParams(p2);
   btn.setOnClickListener(new OnClickListener() {

    @Override
    public void onClick(View v) {
     changeButtonStyle(j);
     if (mListeners != null && mListeners[j] != null) {
      // The callback receives null rather than the tapped button, so listeners must not rely on
      // the view argument.
      mListeners[j].onClick(null);
     }
    }
   });
   mButtons[i] = btn;
   ln.addView(btn);
   addView(ln);
  }
 }

 /**
  * 删除所有视图
  */
 public void removeViews() {
  // Only the child views are removed; mButtons and mListeners still reference the old buttons
  // until initView runs again.
  removeAllViews();
 }

 /**
  * 设置按钮点击事件
  * 
  * @param position
  *            按钮索引
  * @param listener
  */
 public void setListener(int position, View.OnClickListener listener) {
  // Listeners can only be registered after initView has sized the array; out-of-range positions
  // are ignored.
  if (mListeners != null && position >= 0 && position < mListeners.length) {
   mListeners[position] = listener;
  }
 }
}
