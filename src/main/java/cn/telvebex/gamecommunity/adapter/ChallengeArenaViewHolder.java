/*
 * Caches one arena row's views, stored as its tag.
 */
package cn.telvebex.gamecommunity.adapter;

import android.widget.ImageView;
import android.widget.TextView;

final class ChallengeArenaViewHolder
{

    ImageView iconType;
    TextView  title;
    ImageView iconShow;
}
