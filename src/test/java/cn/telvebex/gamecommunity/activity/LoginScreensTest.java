/*
 * Starts the login, register and system help screens one by one and checks their visible fields,
 * titles and button actions. Starting another screen is checked through the next started intent,
 * so the target screen is never launched by the click. setUp runs CommunitySetup.init before each
 * test.
 */
package cn.telvebex.gamecommunity.activity;

import static cn.telvebex.gamecommunity.activity.CommunitySetup.shown;
import static cn.telvebex.gamecommunity.activity.CommunitySetup.string;
import static cn.telvebex.gamecommunity.activity.CommunitySetup.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.InputType;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Login, register and system help: the screens reached from the login flow and the title-bar menu. */
@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest {

    @Before
    public void setUp() {
        CommunitySetup.init();
    }

    @Test
    public void loginShowsItsFieldsAndOpensRegister() {
        LoginActivity login = CommunitySetup.start(LoginActivity.class, null);
        shown(login, "gcEdtAccount", EditText.class);
        EditText password = shown(login, "gcEdtPassword", EditText.class);
        // Checks only that the password variation bit is set in the input type, so any variation
        // that shares that bit also passes.
        assertTrue((password.getInputType() & InputType.TYPE_TEXT_VARIATION_PASSWORD) != 0);
        shown(login, "gcCkdRememberPwd", CheckBox.class);
        shown(login, "gcBtnLogin", Button.class);
        // The register button must start UserRegisterActivity. The register screen is then started
        // on its own, because the click only records an intent.
        shown(login, "gcBtnRegister", Button.class).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(UserRegisterActivity.class.getName(), next.getComponent().getClassName());

        UserRegisterActivity register = CommunitySetup.start(UserRegisterActivity.class, null);
        assertEquals(string("gc_register_find_pwd"), text(register, "gcTvTitleBarText"));
        shown(register, "gcBtnOK", Button.class);
        // Back on the register screen finishes that activity.
        shown(register, "gcBtnBack", Button.class).performClick();
        assertTrue(register.isFinishing());
    }

    @Test
    public void helpShowsTitleWithVersionAndContent() {
        SystemHelpActivity help = CommunitySetup.start(SystemHelpActivity.class, null);
        assertEquals(string("gc_help"), text(help, "gcTvTitleBarText"));
        assertEquals(string("gc_system_help_title").replace("{0}", "") + "2.0.0.3", text(help, "gcTvTitle"));
        assertEquals(string("gc_system_help_content"), text(help, "gcTvContent"));
    }
}
