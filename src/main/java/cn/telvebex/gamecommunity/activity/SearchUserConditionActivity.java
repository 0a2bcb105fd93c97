/*
 * Collects search conditions (nickname, phone number, province, city and a sex choice) and starts
 * SearchUserResultActivity with them as intent extras. initControl looks up the views and wires
 * both buttons. On a landscape reset the typed values and the spinner position are read first, the
 * controls rebuilt, and the values written back, so the entered conditions survive the new layout.
 */
package cn.telvebex.gamecommunity.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import cn.telvebex.gamecommunity.resource.ListItem;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.Util;

public class SearchUserConditionActivity extends BaseActivity {

    Spinner mSpinnerSex;

    EditText mEdtNickName;

    EditText mEdtPhoneNumber;

    EditText mEdtProvince;

    EditText mEdtCity;

    private void initControl() {
        mEdtPhoneNumber = (EditText) findViewById(ResourcesUtil.getId("gcEdtPhoneNumber"));
        mEdtNickName = (EditText) findViewById(ResourcesUtil.getId("gcEdtNickName"));
        mEdtProvince = (EditText) findViewById(ResourcesUtil.getId("gcEdtProvince"));
        mEdtCity = (EditText) findViewById(ResourcesUtil.getId("gcEdtCity"));
        mSpinnerSex = (Spinner) findViewById(ResourcesUtil.getId("gcSpinnerSex"));
        // Spinner choices come from the "UserSexType" categories; each entry is cast to ListItem
        // when searching.
        ArrayAdapter adapterSex = new ArrayAdapter(this, android.R.layout.simple_spinner_item, Util
                .getSubCategories("UserSexType"));
        adapterSex.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinnerSex.setAdapter(adapterSex);

        Button btnSearch = (Button) findViewById(ResourcesUtil.getId("gcBtnSearch"));
        btnSearch.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(SearchUserConditionActivity.this, SearchUserResultActivity.class);
                intent.putExtra("name", mEdtNickName.getText().toString());
                intent.putExtra("tel", mEdtPhoneNumber.getText().toString());
                intent.putExtra("province", mEdtProvince.getText().toString());
                intent.putExtra("city", mEdtCity.getText().toString());
                // The value of the selected ListItem, not its label, is sent as "sex".
                intent.putExtra("sex", ((ListItem) mSpinnerSex.getSelectedItem()).getValue());
                startActivity(intent);
            }
        });

        Button btnBack = (Button) findViewById(ResourcesUtil.getId("gcBtnBack"));
        btnBack.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourcesUtil.getLayout("gc_activity_user_search_condition"));
        initTitle(getString(ResourcesUtil.getString("gc_friend_title_search")));
        initControl();
    }

    protected void onUIResetedWhenLandscape() {
        super.onUIResetedWhenLandscape();
        String tel = mEdtPhoneNumber.getText().toString();
        String name = mEdtNickName.getText().toString();
        String province = mEdtProvince.getText().toString();
        String city = mEdtCity.getText().toString();
        // Kept as a position, which restores the same choice as long as the rebuilt adapter lists
        // the same categories in the same order.
        int sex = mSpinnerSex.getSelectedItemPosition();
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEdtPhoneNumber.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(mEdtNickName.getWindowToken(), 0);
        // Rebinding replaces the field references, so the saved strings are written into the new
        // views after this call, not before.
        initControl();
        mEdtPhoneNumber.setText(tel);
        mEdtNickName.setText(name);
        mEdtProvince.setText(province);
        mEdtCity.setText(city);
        mSpinnerSex.setSelection(sex);
    }

    protected void onUIResetedWhenPortrait() {
        super.onUIResetedWhenPortrait();
    }

}
