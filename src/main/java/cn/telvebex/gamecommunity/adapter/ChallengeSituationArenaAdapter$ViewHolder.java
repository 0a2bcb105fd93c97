/*
 * Holds a ranking row's medal, rank number, name, score and profile views for reuse.
 */
package cn.telvebex.gamecommunity.adapter;

import android.widget.ImageView;
import android.widget.TextView;

final class ChallengeSituationArenaAdapter$ViewHolder
{

    ImageView orderIcon;
    TextView orderNo;
    TextView scoreValue;
    ImageView userIcon;
    TextView userName;
}
