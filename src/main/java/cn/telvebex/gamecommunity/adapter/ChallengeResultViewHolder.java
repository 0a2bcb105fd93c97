/*
 * Caches one result row's content text and detail button.
 */
package cn.telvebex.gamecommunity.adapter;

import android.widget.Button;
import android.widget.TextView;

final class ChallengeResultViewHolder
{

    TextView content;
    Button   viewSituation;
}
