/*
 * Shows a list of masters loaded from a URL passed in the Intent, and opens a user's home page
 * when a row is tapped. fetchData clears the shared list and starts User.getMasters unless a
 * request is already running. The callback appends the result and turns the header on. Tapping the
 * current user's own row opens their home directly. For anyone else the user info is loaded first,
 * saved through DBHelper and then opened, or an access-permission message is shown instead.
 */
package cn.telvebex.gamecommunity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.telvebex.gamecommunity.adapter.MasterListAdapter;
import cn.telvebex.gamecommunity.db.DBHelper;
import cn.telvebex.gamecommunity.resource.User;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.Util;

import java.util.ArrayList;
import java.util.List;

public class MasterListActivity extends BaseActivity {
    private ListView mLvMaster;
    private String mMasterType;
    private String mMasterUrl;
    private String mMasterTypeName;
    List mMasters = new ArrayList();
    /**
     * Guards fetchData so a call made while a request is running does nothing; both callbacks
     * clear it.
     */
    boolean mIsFetchingData = false;
    MasterListAdapter mAdapter;

    private void fetchData() {
        if (!mIsFetchingData) {
            // Clearing first makes a refresh replace the old rows rather than add to them.
            mMasters.clear();
            mAdapter.setShowHeader(false);
            mAdapter.notifyDataSetChanged();
            getMasters();
        }
    }

    private void getMasters() {
        mIsFetchingData = true;
        User.getMasters(mMasterUrl, new User.UserListCallback() {

            @Override
            public void onSuccess(List masters, int pageCount, int currentPage) {
                mIsFetchingData = false;
                // pageCount and currentPage are not used, so only the one result set returned for
                // mMasterUrl is shown.
                mMasters.addAll(masters);
                mAdapter.setShowHeader(true);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String errorMsg) {
                Util.showMessage(MasterListActivity.this, errorMsg);
                mAdapter.setShowHeader(true);
                // Failure keeps the current rows and passes true to the adapter's
                // notifyDataChanged.
                mAdapter.notifyDataChanged(true);
                mIsFetchingData = false;
            }
        });
    }

    private void initControl() {
        mAdapter = new MasterListAdapter(this);
        mAdapter.setItems(mMasters);
        mAdapter.setMasterType(mMasterType);

        mLvMaster = (ListView) findViewById(ResourcesUtil.getId("gcLvMaster"));

        mLvMaster.setAdapter(mAdapter);

        mLvMaster.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                final User master = (User) parent.getItemAtPosition(position);
                if (master != null) {
                    String userId = master.getUserId();
                    // Tapping one's own entry skips the permission request.
                    if (userId.equals(getCurrentUserId())) {
                        startUserHome(master);
                        return;
                    }

                    showProgressDialog(ResourcesUtil.getString("gc_checking_access_permission"));
                    // A User result is cached and opened. A String result is access-permission
                    // text, shown as a message instead of opening the home. Every callback closes
                    // the progress dialog first.
                    User.getUserInfo(userId, new User.LoadCallback() {

                        @Override
                        public void onSuccess(User user) {
                            closeProgressDialog();

                            // A null user only closes the dialog.
                            if (user != null) {
                                // 保存当前观察的用户
                                DBHelper.getHelper(MasterListActivity.this)
                                        .saveUser(user);

                                startUserHome(user);
                            }
                        }

                        @Override
                        public void onSuccess(String accessPermission) {
                            closeProgressDialog();

                            // 提示信息
                            Util.showMessage(MasterListActivity.this,
                                    accessPermission);
                        }

                        @Override
                        public void onFailure(String errorMsg) {
                            closeProgressDialog();

                            // 提示信息
                            Util.showMessage(MasterListActivity.this, errorMsg);
                        }
                    });

                }
            }

        });
    }

    private void refresh() {
        fetchData();
    }

    final void startUserHome(User user) {
        Intent intent = new Intent(MasterListActivity.this,
                UserHomeActivity.class);
        // The target screen gets the user's id and name as the "userId" and "userName" extras.
        intent.putExtra("userId", user.getUserId());
        intent.putExtra("userName", user.getName());
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourcesUtil.getLayout("gc_activity_master_list"));

        Intent intent = getIntent();
        if (intent != null) {
            // All three extras stay null when there is no Intent.
            mMasterType = intent.getStringExtra("master_type");
            mMasterTypeName = intent.getStringExtra("master_type_name");
            mMasterUrl = intent.getStringExtra("master_url");
        }

        initTitle(mMasterTypeName);
        initControl();

        fetchData();
    }

    @Override
    protected void onUIResetedWhenLandscape() {
        super.onUIResetedWhenLandscape();
        
        // A new adapter is bound to the same mMasters, so the loaded rows are kept without
        // refetching.
        initControl();
        
        mAdapter.setShowHeader(true);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onUIResetedWhenPortrait() {
        super.onUIResetedWhenPortrait();
    }

    @Override
    public void release() {
        mMasters.clear();
        mAdapter.release();
    }
}
