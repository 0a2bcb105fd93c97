/*
 * Caches the views of one topic row: its text, reply count, date and poster icon.
 */
package cn.telvebex.gamecommunity.adapter;

import android.widget.ImageView;
import android.widget.TextView;

final class TopicalListAdapter$ViewHolder {

  TextView content;
  TextView responseNum;
  TextView createDate;
  ImageView icon;

}
