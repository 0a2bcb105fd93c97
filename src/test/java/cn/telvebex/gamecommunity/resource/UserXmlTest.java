/*
 * Round-trips a User through generate() and Util.userFromString, then fills a CurrentUser from the
 * result with shallowCopyAncestorType. The name holds &, < and >, so the XML must escape and
 * restore them. The dateline is compared in milliseconds, so no precision may be lost on the way.
 */
package cn.telvebex.gamecommunity.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.telvebex.gamecommunity.utility.Util;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The last logged-in user is saved as generate() XML and read back with Util.userFromString; the
 * login then copies it into the CurrentUser.
 */
@RunWith(RobolectricTestRunner.class)
public class UserXmlTest {

    @Test
    public void generatedUserReadsBackAndBecomesTheCurrentUser() {
        User user = new User("u42");
        // The &, < and > characters would break the XML unless they are escaped and read back
        // intact.
        user.setName("A&B <c>");
        user.setAccount("13800000000");
        user.setPassword("pw");
        user.setOnline(true);
        user.setMedalNum(3);
        user.setDateline(new Date(1767225600000L));

        User back = Util.userFromString(user.generate());

        assertEquals("u42", back.getUserId());
        assertEquals("A&B <c>", back.getName());
        assertEquals("13800000000", back.getAccount());
        assertEquals("pw", back.getPassword());
        assertTrue(back.isOnline());
        assertEquals(3, back.getMedalNum());
        // Compares the exact millisecond value that was set, so the stored date must keep full
        // precision.
        assertEquals(1767225600000L, back.getDateline().getTime());

        CurrentUser current = new CurrentUser();
        // Fills the CurrentUser from the parsed User; the id and password checked below must come
        // across.
        current.shallowCopyAncestorType(back);
        assertEquals("u42", current.getUserId());
        assertEquals("pw", current.getPassword());
    }

}
