/*
 * Holds the text and icon views of one share row, kept as the row's tag.
 */
package cn.telvebex.gamecommunity.adapter;

import android.widget.ImageView;
import android.widget.TextView;

final class ShareCategoryAdapter$ViewHolder {

  TextView content;
  ImageView icon;

}
