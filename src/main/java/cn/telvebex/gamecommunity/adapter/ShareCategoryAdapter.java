/*
 * Supplies list rows that pair an icon with a text, both taken by position from two parallel
 * arrays given at construction. getView inflates the row layout once, stores its views in a holder
 * tagged onto the row, and on reuse only rebinds that holder.
 */
package cn.telvebex.gamecommunity.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.telvebex.gamecommunity.utility.ResourcesUtil;

public class ShareCategoryAdapter extends BaseListAdapter {

  private Drawable[] mIcons;
  /**
   * String resource ids, applied through TextView.setText(int); the array needs at least as many
   * entries as mIcons, or getView goes out of bounds.
   */
  private int[] mTexts;

  public ShareCategoryAdapter(Context context, Drawable[] icons, int[] texts) {
    super(context);
    this.mIcons = icons;
    this.mTexts = texts;
  }

  @Override
  public int getCount() {
    // The row count follows the icon array alone.
    return mIcons.length;
  }

  @Override
  public Object getItem(int position) {
    return mIcons[position];
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ShareCategoryAdapter$ViewHolder holder = null;
    View view = null;
    // A recycled view without a holder tag is not reused, so a fresh row is inflated.
    if (convertView == null || convertView.getTag() == null) {
      view = mInflater.inflate(ResourcesUtil.getLayout("gc_list_item_share"), null);
      holder = new ShareCategoryAdapter$ViewHolder();
      holder.content = (TextView) view.findViewById(ResourcesUtil.getId("gcTvShareContent"));
      holder.icon = (ImageView) view.findViewById(ResourcesUtil.getId("gcIvShareIcon"));
      view.setTag(holder);
    } else {
      holder = (ShareCategoryAdapter$ViewHolder) convertView.getTag();
      view = convertView;
    }
    holder.content.setText(mTexts[position]);
    holder.icon.setBackgroundDrawable(mIcons[position]);
    return view;
  }
}
