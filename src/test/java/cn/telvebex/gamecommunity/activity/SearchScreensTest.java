/*
 * Robolectric tests that start the user search screens through CommunitySetup and check their
 * title texts and the views each screen has. One test fills in the condition form, clicks search,
 * and passes the intent it captured on to the results screen, as the real flow would. Another test
 * calls the result list's adapter directly to check what a reused row shows. CommunitySetup.init
 * runs before every test, so each test starts from the same prepared state.
 */
package cn.telvebex.gamecommunity.activity;

import static cn.telvebex.gamecommunity.activity.CommunitySetup.shown;
import static cn.telvebex.gamecommunity.activity.CommunitySetup.string;
import static cn.telvebex.gamecommunity.activity.CommunitySetup.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.telvebex.gamecommunity.adapter.SearchUserResultListAdapter;
import cn.telvebex.gamecommunity.db.DBHelper;
import cn.telvebex.gamecommunity.resource.Category;
import cn.telvebex.gamecommunity.resource.User;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.Util;
import cn.telvebex.gamecommunity.view.TabView;

/** Finding users: pick players, search by condition, the results, and picking a message receiver. */
@RunWith(RobolectricTestRunner.class)
public class SearchScreensTest {

    @Before
    public void setUp() {
        CommunitySetup.init();
    }

    @Test
    public void pickPlayersShowsSearchTabsAndList() {
        // The pick-players screen reads these extras when it starts: a count of 5, an empty
        // userIds string and challenge type 1.
        Bundle extras = new Bundle();
        extras.putInt("searchUserCount", 5);
        extras.putString("userIds", "");
        extras.putInt("challengeType", 1);
        SearchUserActivity select = CommunitySetup.start(SearchUserActivity.class, extras);
        assertEquals(string("gc_friend_title_search_player"), text(select, "gcTvTitleBarText"));
        shown(select, "gcEdtName", EditText.class);
        shown(select, "gcBtnSearch", Button.class);
        shown(select, "gcBtnOK", Button.class);
        shown(select, "gcBtnBack", Button.class);
        // The TabView on this screen is expected to hold exactly two tabs.
        assertEquals(2, shown(select, "gcTabView", TabView.class).getChildCount());
        shown(select, "gcLvGameUsers", ListView.class);
    }

    @Test
    public void conditionSearchOpensTheResults() {
        // The sex spinner's choice comes from CommunityActivity.sCategory. Registering key "2"
        // under "UserSexType2" is what the later check of the "sex" extra expects to find.
        Category female = new Category();
        female.setKey("2");
        female.setName("female");
        CommunityActivity.sCategory.put("UserSexType2", female);
        SearchUserConditionActivity condition = CommunitySetup.start(SearchUserConditionActivity.class, null);
        assertEquals(string("gc_friend_title_search"), text(condition, "gcTvTitleBarText"));
        shown(condition, "gcEdtPhoneNumber", EditText.class);
        shown(condition, "gcEdtNickName", EditText.class).setText("Other");
        shown(condition, "gcEdtProvince", EditText.class);
        shown(condition, "gcEdtCity", EditText.class);
        shown(condition, "gcSpinnerSex", Spinner.class);
        shown(condition, "gcBtnBack", Button.class);
        // Clicking search only records the started intent under Robolectric. The intent is then
        // read back from the shadow instead of opening a new screen.
        shown(condition, "gcBtnSearch", Button.class).performClick();
        Intent next = shadowOf(condition).getNextStartedActivity();
        assertEquals(SearchUserResultActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Other", next.getStringExtra("name"));
        assertEquals("2", next.getStringExtra("sex"));

        // The results screen is started with the captured extras, so it sees the same name and sex
        // the form sent.
        SearchUserResultActivity results = CommunitySetup.start(SearchUserResultActivity.class, next.getExtras());
        assertEquals(string("gc_friend_title_search_result"), text(results, "gcTvTitleBarText"));
        shown(results, "gcLvResults", ListView.class);

        // The message-receiver screen is started with no extras at all.
        SearchUserForMessageActivity receiver = CommunitySetup.start(SearchUserForMessageActivity.class, null);
        assertEquals(string("gc_message_receiver"), text(receiver, "gcTvTitleBarText"));
        shown(receiver, "gcLvUsers", ListView.class);
    }

    @Test
    public void aResultRowReusedForAUserWithoutPictureDropsThePreviousPicture() {
        // This activity serves only as the Context for the database helper and the adapter.
        SearchUserResultActivity results = CommunitySetup.start(SearchUserResultActivity.class, null);
        User pictured = new User("2002", "http://127.0.0.1:9/img/2002.png");
        // An 8x8 bitmap is turned into bytes and stored as the profile blob, so the adapter can
        // find a picture for user 2002.
        pictured.setProfileBlob(Util.getBytesFromBitmapRes(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        // Only the pictured user is saved. User 2003 has no stored picture.
        DBHelper.getHelper(results).saveUser(pictured);
        User plain = new User("2003");
        List<User> users = new ArrayList<User>();
        users.add(pictured);
        users.add(plain);
        SearchUserResultListAdapter adapter = new SearchUserResultListAdapter(results);
        adapter.setItems(users);
        // A null convertView makes the adapter inflate a new row, and that row shows the stored
        // bitmap.
        View row = adapter.getView(0, null, null);
        ImageView icon = row.findViewById(ResourcesUtil.getId("gcIvUserIcon"));
        assertTrue(icon.getDrawable() instanceof BitmapDrawable);
        // Passing row 0's view back as the convertView for position 1 must hand back that same
        // view, so the row really is reused.
        assertEquals(row, adapter.getView(1, row, null));
        // After the reuse, the icon must come from the gc_default_icon resource and not keep the
        // previous user's bitmap. getCreatedFromResId tells which resource a drawable was built
        // from.
        assertEquals(ResourcesUtil.getDrawableId("gc_default_icon"), shadowOf(icon.getDrawable()).getCreatedFromResId());
    }
}
