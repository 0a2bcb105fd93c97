/*
 * Holds a challenge row's sender (my*) and receiver (his*) views, looked up once.
 */
package cn.telvebex.gamecommunity.adapter;

import android.widget.ImageView;
import android.widget.TextView;

final class ChallengeSituation1vNAdapter$ViewHolder
{

    ImageView hisImg;
    TextView hisName;
    TextView hisScore;
    ImageView myImg;
    TextView myName;
    TextView myScore;
}
