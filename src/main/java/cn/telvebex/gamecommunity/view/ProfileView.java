/*
 * Displays a fixed menu of three profile categories: info, password and personal settings. There
 * is nothing to load, so fetchData and refresh do nothing. Tapping a row opens the matching
 * activity and passes the category title, resolved to text, as the "title" extra.
 */
package cn.telvebex.gamecommunity.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import cn.telvebex.gamecommunity.activity.ConfigListActivity;
import cn.telvebex.gamecommunity.activity.UserProfileActivity;
import cn.telvebex.gamecommunity.activity.UserPwdSettingActivity;
import cn.telvebex.gamecommunity.adapter.ProfileCategoryAdapter;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;

/**
 * 个人信息view
 * 
 */
public class ProfileView extends BaseView {

	private ListView mLvProfileCategories;
	private ProfileCategoryAdapter mAdapterProfile;

	public ProfileView(Context context) {
		super(context);
	}

	public ProfileView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void fetchData() {
	}

	@Override
	public void refresh() {
	}

	public void initView() {

		// These are string resource ids, final so the click listener can read them. Their order
		// must match the switch cases below.
		final int[] titles = {
				ResourcesUtil.getString("gc_profile_info"),
				ResourcesUtil.getString("gc_profile_password"),
				ResourcesUtil.getString("gc_profile_personal") };
		int[] descriptions = {
				ResourcesUtil.getString("gc_profile_info_desc"),
				ResourcesUtil.getString("gc_profile_password_desc"),
				ResourcesUtil.getString("gc_profile_personal_desc") };
		mLvProfileCategories = (ListView) findViewById(ResourcesUtil
				.getId("gcLvCategories"));
		// The adapter receives titles and descriptions as parallel arrays, so both must have the
		// same length and order.
		mAdapterProfile = new ProfileCategoryAdapter(mActivity, titles,
				descriptions);
		mLvProfileCategories.setAdapter(mAdapterProfile);
		mLvProfileCategories.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View view,
					int position, long id) {
				// Rows 0, 1 and 2 open the info, password and settings screens; any other position
				// does nothing.
				switch (position) {
				case 0:
					Intent intent0 = new Intent(mActivity,
							UserProfileActivity.class);
					// The id is resolved to text here, so the started screen receives a ready-made
					// title string.
					intent0.putExtra("title", mActivity.getString(titles[position]));
					mActivity.startActivity(intent0);
					break;
				case 1:
					Intent intent1 = new Intent(mActivity,
							UserPwdSettingActivity.class);
					intent1.putExtra("title", mActivity.getString(titles[position]));
					mActivity.startActivity(intent1);
					break;
				case 2:
					Intent intent2 = new Intent(mActivity,
							ConfigListActivity.class);
					intent2.putExtra("title", mActivity.getString(titles[position]));
					mActivity.startActivity(intent2);
					break;
				}
			}
		});
	}
}
