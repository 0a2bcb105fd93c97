/*
 * Caches the content text view of one dynamic row.
 */
package cn.telvebex.gamecommunity.adapter;

import android.widget.TextView;

final class ChallengeDynamicViewHolder
{

    TextView tvContent;
}
