package cn.telvebex.gamecommunity.adapter;

import android.widget.CheckBox;
import android.widget.TextView;

/**
 * Holds a setting row's name, description and checkbox views for reuse.
 */
final class ConfigListAdapter$ViewHolder
{

    TextView configDesc;
    TextView configName;
    CheckBox configValue;
}
