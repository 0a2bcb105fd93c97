/*
 * Runs a charge against a CommunityServer started in the test. It checks that the request ends in
 * onFailure carrying the app's gc_billing_fail text, not in onSuccess.
 */
package cn.telvebex.gamebilling.resource;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.telvebex.sdk.common.ResourceHelper;
import standin.community.CommunityServer;

@RunWith(RobolectricTestRunner.class)
public class ChargeTest {

    @Test
    public void theStandInsUnpaidAnswerReachesTheCallerAsTheBillingFailedText() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ResourceHelper.init(app); // as the billing client's host does before charging
        CommunityServer server = CommunityServer.start(0);
        // A one-element array lets the anonymous callback record the outcome. It stays null until
        // one of the two methods runs.
        final String[] outcome = new String[1];
        try {
            Charge.charge(server.getBaseUrl() + "/charging", "001", "13800000000", null,
                    new Charge.ChargeCallback() {
                        @Override
                        public void onSuccess() {
                            outcome[0] = "paid";
                        }

                        @Override
                        public void onFailure(String message) {
                            outcome[0] = "failed: " + message;
                        }
                    });
            // Polls at most 250 times with a 20 ms sleep, about five seconds in all. Each round
            // idles the main looper so that work posted to it runs. The loop stops as soon as
            // either callback has fired.
            for (int i = 0; i < 250 && outcome[0] == null; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            // The server is stopped in finally, so it is shut down even when charge or the wait
            // throws.
            server.stop();
        }
        // The expected string id is found by name at run time. If no callback fired, outcome stays
        // null and this comparison fails.
        assertEquals("failed: " + app.getString(app.getResources().getIdentifier("gc_billing_fail", "string", app.getPackageName())),
                outcome[0]);
    }

}
