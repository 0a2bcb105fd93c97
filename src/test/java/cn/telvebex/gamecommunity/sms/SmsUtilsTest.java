/*
 * Sends two texts through SmsUtils under Robolectric's ShadowSmsManager and logs each callback
 * into calls. The first send fires its sent PendingIntent with RESULT_OK and then idles past its
 * 15 s limit, so only onSendSuccess may appear. The second send never gets a sent answer, so
 * idling past its 20 s limit must give exactly one onTimeout.
 */
package cn.telvebex.gamecommunity.sms;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.telephony.SmsManager;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

/**
 * The token / register / score text messages go out through SmsManager; the "sent" answer or the
 * time limit decides which callback method runs, once.
 */
@RunWith(RobolectricTestRunner.class)
public class SmsUtilsTest {

    /**
     * Each callback appends an entry ending in ';', so an extra or repeated call shows up in the
     * compared string.
     */
    private final StringBuilder calls = new StringBuilder();

    private SmsSendCallback callback(Application app) {
        return new SmsSendCallback(app) {
            public void onSendSuccess(String destination, String text) {
                calls.append("sent ").append(destination).append(' ').append(text).append(';');
            }

            public void onSendFailure(String destination, String text) {
                calls.append("failed;");
            }

            public void onTimeout() {
                calls.append("timeout;");
            }
        };
    }

    @Test
    public void sentAnswerReportsSuccessAndSilenceTimesOut() throws Exception {
        Application app = RuntimeEnvironment.getApplication();

        SmsUtils.sendMessage(app, "1065000000", "key|smsAutoLogin", callback(app), 15000);
        // The shadow keeps the parameters of the last text sent, including the PendingIntent used
        // for the sent answer.
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("1065000000", sms.getDestinationAddress());
        assertEquals("key|smsAutoLogin", sms.getText());
        // Fires the sent intent with RESULT_OK, as the system would after a successful send.
        sms.getSentIntent().send(Activity.RESULT_OK);
        // 20 s passes the 15 s limit. A timeout that still fired after the success would add
        // "timeout;" and fail the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals("sent 1065000000 key|smsAutoLogin;", calls.toString());

        // Clears the log so the second send is judged on its own.
        calls.setLength(0);
        SmsUtils.sendMessage(app, "1060000000", "#cmnetToken#x#123456#", callback(app), 20000);
        // 21 s runs past the 20 s limit with no sent answer, so the only call expected is
        // onTimeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        assertEquals("timeout;", calls.toString());
    }

}
