/*
 * Robolectric tests for the user screens: another user's home page, the current user's profile,
 * the password form, the settings list and the expert list. Each test starts its screen through
 * CommunitySetup with string extras built by extras(). The tests compare view texts with stored or
 * formatted values and check the views that must be present. The profile test also clicks the
 * rename and title controls and checks the views and dialog that result. CommunitySetup.init runs
 * before every test.
 */
package cn.telvebex.gamecommunity.activity;

import static cn.telvebex.gamecommunity.activity.CommunitySetup.shown;
import static cn.telvebex.gamecommunity.activity.CommunitySetup.string;
import static cn.telvebex.gamecommunity.activity.CommunitySetup.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.telvebex.gamecommunity.db.DBHelper;
import cn.telvebex.gamecommunity.resource.User;
import cn.telvebex.gamecommunity.view.CircularProgressBar;
import cn.telvebex.gamecommunity.view.MedalView;
import cn.telvebex.gamecommunity.view.TabView;

/** A user's home page, the own profile with its title dialog, password, settings, and the expert list. */
@RunWith(RobolectricTestRunner.class)
public class UserScreensTest {

    @Before
    public void setUp() {
        CommunitySetup.init();
    }

    /**
     * Builds a Bundle from alternating key and value strings. For example, ("title", "Profile")
     * puts "Profile" under "title". An odd number of arguments throws
     * ArrayIndexOutOfBoundsException when the last key's value is read.
     */
    private static Bundle extras(String... pairs) {
        Bundle b = new Bundle();
        for (int i = 0; i < pairs.length; i += 2) {
            b.putString(pairs[i], pairs[i + 1]);
        }
        return b;
    }

    @Test
    public void userHomeShowsTheStoredUser() {
        // The user is saved in the database first, so the home screen can find user 2002 by the id
        // it is given.
        User other = new User();
        other.setUserId("2002");
        other.setName("Other");
        other.setProvince("P");
        other.setCity("C");
        other.setLevel("5");
        DBHelper.getHelper(RuntimeEnvironment.getApplication()).saveUser(other);
        UserHomeActivity home = CommunitySetup.start(UserHomeActivity.class, extras("userId", "2002", "userName", "Other"));
        assertEquals(String.format(string("gc_friend_title_home"), "Other"), text(home, "gcTvTitleBarText"));
        shown(home, "gcIvUserIcon", ImageView.class);
        assertEquals("Other", text(home, "gcTvUserName"));
        // The region text must equal whatever User.getRegion builds from the province and city set
        // above.
        assertEquals(other.getRegion(), text(home, "gcTvUserRegion"));
        // No title was set on this user, so the screen is expected to show the no-title string.
        assertEquals(string("gc_profile_no_title"), text(home, "gcTvUserTitle"));
        // The level text is the gc_profile_level_2 format string filled with "5".
        assertEquals(String.format(string("gc_profile_level_2"), "5"), text(home, "gcTvUserLevel"));
        shown(home, "gcBtnAddFriend", Button.class);
        // The home page's TabView is expected to hold four tabs.
        assertEquals(4, shown(home, "gcTabView", TabView.class).getChildCount());
        shown(home, "gcLvInfo", ListView.class);
    }

    @Test
    public void profileShowsTheCurrentUserRenamesInlineAndOpensTheTitleDialog() {
        // The expected name, level, city, province and experience are those of the current user
        // prepared by CommunitySetup.init. They are not passed as extras.
        UserProfileActivity profile = CommunitySetup.start(UserProfileActivity.class, extras("title", "Profile"));
        assertEquals("Profile", text(profile, "gcTvTitleBarText"));
        assertEquals("Tester", text(profile, "gcTvUserName"));
        assertEquals("Tester", text(profile, "gcTvNickName"));
        assertEquals("3", text(profile, "gcTvLevel"));
        assertEquals("3", text(profile, "gcTvUserLevel"));
        assertEquals("City", text(profile, "gcTvUserCity"));
        assertEquals("Province", text(profile, "gcTvUserProvince"));
        assertEquals(string("gc_profile_no_title"), text(profile, "gcTvUserMedal"));
        assertEquals("25%", text(profile, "gcTvExperience"));
        CircularProgressBar ring = shown(profile, "gcPbExperience", CircularProgressBar.class);
        // The experience ring is expected to have a maximum of 120.
        assertEquals(120, ring.getMax());

        EditText nick = profile.findViewById(cn.telvebex.gamecommunity.utility.ResourcesUtil.getId("gcEdtNickName"));
        // The nickname editor stays hidden until the change link is clicked. The click shows the
        // editor and relabels the link with the affirm text.
        assertEquals(View.GONE, nick.getVisibility());
        TextView change = shown(profile, "gcTvChangeNick", TextView.class);
        change.performClick();
        assertEquals(View.VISIBLE, nick.getVisibility());
        assertEquals(string("gc_profile_affirm"), change.getText().toString());

        shown(profile, "gcTvChangeTitle", TextView.class).performClick();
        // The title dialog is shown through the main looper, so the looper is idled before the
        // latest dialog is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        shown(dialog.getWindow().getDecorView(), "gcLvMedals", ListView.class);
        // The medal list in the dialog must sit directly inside a MedalView.
        assertTrue(dialog.getWindow().getDecorView().findViewById(
                cn.telvebex.gamecommunity.utility.ResourcesUtil.getId("gcLvMedals")).getParent() instanceof MedalView);
    }

    @Test
    public void passwordSettingsAndExpertsShowTheirFields() {
        UserPwdSettingActivity pwd = CommunitySetup.start(UserPwdSettingActivity.class, extras("title", "Password"));
        assertEquals("Password", text(pwd, "gcTvTitleBarText"));
        shown(pwd, "gcEdtOld", EditText.class);
        shown(pwd, "gcEdtNew", EditText.class);
        shown(pwd, "gcEdtAffirm", EditText.class);
        // Saving with all three password fields left empty is expected to produce the
        // password-null toast.
        shown(pwd, "gcBtnSavePwd", Button.class).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(string("gc_profile_password_null"), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        ConfigListActivity config = CommunitySetup.start(ConfigListActivity.class, extras("title", "Settings"));
        assertEquals("Settings", text(config, "gcTvTitleBarText"));
        shown(config, "gcLvSetting", ListView.class);

        // The expert list takes its type, its title and a server address from these extras. The
        // title is shown in the title bar.
        MasterListActivity masters = CommunitySetup.start(MasterListActivity.class,
                extras("master_type", "1", "master_type_name", "Experts", "master_url", "http://127.0.0.1/m"));
        assertEquals("Experts", text(masters, "gcTvTitleBarText"));
        shown(masters, "gcLvMaster", ListView.class);
    }
}
