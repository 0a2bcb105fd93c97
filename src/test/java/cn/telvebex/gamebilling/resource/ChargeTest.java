package cn.telvebex.gamebilling.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChargeTest {

    @Test
    public void unpaidAnswerReachesTheCallbacksFailure() throws Exception {
        final String[] query = new String[1];
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/charging", exchange -> {
            query[0] = exchange.getRequestURI().getRawQuery();
            byte[] body = "hRet=1\rstatus=unpaid".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        final String[] outcome = new String[1];
        try {
            Charge.charge("http://127.0.0.1:" + server.getAddress().getPort() + "/charging", "001", "13800000000", null,
                    new Charge.ChargeCallback() {
                        @Override
                        public void onSuccess() {
                            outcome[0] = "paid";
                        }

                        @Override
                        public void onFailure(String message) {
                            outcome[0] = "failed";
                        }
                    });
            for (int i = 0; i < 250 && outcome[0] == null; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            server.stop(0);
        }
        assertNotNull(outcome[0]);
        assertEquals("failed", outcome[0]);
        assertEquals("Pi=001&uAccount=13800000000", query[0]);
    }

}
