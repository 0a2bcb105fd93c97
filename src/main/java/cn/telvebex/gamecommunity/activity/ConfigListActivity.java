/*
 * Lists the server's configuration switches and lets the user flip each one. A load sets
 * mIsFetchingData, which blocks a second load until either callback clears it. Each loaded entry
 * is marked checked when its value is nonzero. A tap flips the row at once and sends the new
 * value; a failed update flips it back and redraws.
 */
package cn.telvebex.gamecommunity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.telvebex.gamecommunity.adapter.ConfigListAdapter;
import cn.telvebex.gamecommunity.resource.Config;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.Util;

import java.util.ArrayList;
import java.util.List;

public class ConfigListActivity extends BaseActivity {
	private ListView mLvProfile;
	List mCfgDetails = new ArrayList();
	ConfigListAdapter mAdapter;
	/**
	 * Set true only while getProfileList's request is outstanding; both of its callbacks clear it.
	 */
	boolean mIsFetchingData = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourcesUtil.getLayout("gc_activity_profile_personal_setting"));
		Intent intent = getIntent();
		if (intent != null) {
			initTitle(intent.getStringExtra("title"));
			initControl();
		}
		fetchData();
	}

	private void fetchData() {
		if (!mIsFetchingData) {
			mCfgDetails.clear();
			mAdapter.setShowHeader(false);
			mAdapter.notifyDataSetChanged();
			getProfileList();
		}
	}

	private void getProfileList() {
		mIsFetchingData = true;
		Config.getCfgDetails(new Config.ListCallback() {
			@Override
			public void onFailure(String errMessage) {
				mIsFetchingData = false;
				Util.showMessage(ConfigListActivity.this, errMessage);
				
				mAdapter.setShowHeader(true);
				// The header is shown again on failure, so the screen leaves its loading state
				// even with no items.
				mAdapter.notifyDataChanged(true);

			}

			@Override
			public void onSuccess(List cfgs) {
				mIsFetchingData = false;
				mCfgDetails.addAll(cfgs);
				mAdapter.setShowHeader(true);
				// The loop changes the same objects just added to mCfgDetails, so the flags reach
				// the list on the next notify. For example, a config value of 0 gives unchecked,
				// and 2 gives checked.
				for (Config item : (List<Config>) cfgs) {
					item.isChecked = item.getConfigValue() != 0;
				}
				mAdapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	protected void onUIResetedWhenLandscape() {
		super.onUIResetedWhenLandscape();
		initControl();
		mAdapter.setShowHeader(true);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onUIResetedWhenPortrait() {
		super.onUIResetedWhenPortrait();
	}

	private void initControl() {
		// A new adapter is built on each call, including a landscape reset, and bound to the same
		// mCfgDetails list, so the rows survive the rebuild.
		mAdapter = new ConfigListAdapter(this);
		mAdapter.setItems(mCfgDetails);
		mLvProfile = (ListView) findViewById(ResourcesUtil.getId("gcLvSetting"));
		mLvProfile.setAdapter(mAdapter);
		mLvProfile.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View view, int position, long id) {
				// 对Header和空间进行拦截
				Config cfg = (Config) parent.getItemAtPosition(position);
				if (cfg != null) {
					// The row flips and redraws before the server answers; onFailure below flips
					// it back.
					cfg.isChecked = !cfg.isChecked;
					mAdapter.notifyDataSetChanged();
					updateConfig(cfg);
				}

			}
		});
	}

	private void refresh() {
		fetchData();
	}

	final void updateConfig(final Config config) {

		// Sends 1 for a checked row and 0 otherwise, the same mapping the load uses in reverse.
		Config.UpdateConfig(config.getConfigId(), config.isChecked == true ? 1 : 0, new Config.UpdateCallback() {

			@Override
			public void onFailure(String errMessage) {
				// Undoes the flip made in the click listener, so the row again shows the value the
				// server still holds.
				config.isChecked = !config.isChecked;
				mAdapter.notifyDataSetChanged();
				Util.showMessage(ConfigListActivity.this, errMessage);
			}

			@Override
			public void onSuccess(String strMessage) {
				Util.showMessage(ConfigListActivity.this, strMessage);
			}
		});
	}
}
