/*
 * Runs Client against a local HttpServer and checks the session cookie, form encoding, failure
 * mapping and main-thread delivery. On any path ending in /login, the server sets an sid cookie.
 * On other paths, it echoes the raw request body inside a userResponse if that cookie came back,
 * and otherwise answers with an exception element. Each call is an anonymous NetRequest whose
 * callbacks write into result[0]. send() polls that slot while idling the main looper, so a
 * callback posted there runs only during that idling. startServer sets the server property and
 * stopServer clears it again.
 */
package cn.telvebex.gamecommunity.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.telvebex.gamecommunity.response.UserResponse;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Requests go to the server the "community.server.url" property names, keep the session cookie of
 * the login, send POST arguments as a form, and answer on the main thread; an exception element
 * is a failure.
 */
@RunWith(RobolectricTestRunner.class)
public class ClientTest {

    private HttpServer server;
    /**
     * The single slot the callbacks write into. send() resets it to null and then waits for it to
     * be filled.
     */
    private final String[] result = new String[1];
    /**
     * A sticky flag: once any callback has run off the main thread it stays true, so the final
     * assertion covers all three requests.
     */
    private boolean offMainThread;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system choose a free port, which is read back below to build the server
        // property.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                String body;
                String path = ex.getRequestURI().getPath();
                if (path.endsWith("/login")) {
                    ex.getResponseHeaders().add("Set-Cookie", "sid=s1; Path=/");
                    body = "<response><status>0</status><message>in</message></response>";
                } else {
                    // Requests arriving without the login's cookie get the exception element,
                    // which the client is expected to report through onFailure with its message.
                    String cookie = ex.getRequestHeaders().getFirst("Cookie");
                    String form = read(ex.getRequestBody());
                    // The name element echoes the raw form body, so the test sees exactly how the
                    // arguments were encoded on the wire.
                    body = cookie != null && cookie.contains("sid=s1")
                            ? "<userResponse><status>0</status><user><uid>u1</uid><name>" + form + "</name></user></userResponse>"
                            : "<exception><class>Auth</class><message>not logged in</message></exception>";
                }
                byte[] bytes = body.getBytes("UTF-8");
                // The length passed is the byte count of the UTF-8 body, which is what the
                // response needs, not its character count.
                ex.sendResponseHeaders(200, bytes.length);
                OutputStream out = ex.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
        server.start();
        // Client takes its server base from this property, so it has to be set before any request
        // is made.
        System.setProperty("community.server.url", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void stopServer() {
        System.clearProperty("community.server.url");
        server.stop(0);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[256];
        // Copies 256-byte chunks until read stops returning a positive count, then decodes the
        // whole body as UTF-8.
        for (int n; (n = in.read(buf)) > 0; ) bytes.write(buf, 0, n);
        return bytes.toString("UTF-8");
    }

    private NetRequest request(final String method, final String path, RequestArgs args) {
        return new NetRequest(args) {
            public String method() {
                return method;
            }

            public String path() {
                return path;
            }

            public void onSuccess(Object response) {
                // isCurrentThread is false when the callback runs on any thread other than the
                // main looper's, which sets the flag for good.
                offMainThread |= !Looper.getMainLooper().isCurrentThread();
                // A UserResponse turns into "user " plus the user's name; any other successful
                // response turns into "ok".
                result[0] = response instanceof UserResponse
                        ? "user " + ((UserResponse) response).getUser().getName() : "ok";
            }

            public void onFailure(String message) {
                offMainThread |= !Looper.getMainLooper().isCurrentThread();
                result[0] = "failed " + message;
            }
        };
    }

    private String send(Client client, NetRequest req) throws InterruptedException {
        result[0] = null;
        client.makeRequest(req);
        // Waits up to 500 passes of 10 ms, about 5 s. Each pass idles the main looper so that a
        // posted answer can run its callback. If nothing arrives, the method returns null.
        for (int i = 0; i < 500 && result[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result[0];
    }

    @Test
    public void sessionCookieFromLoginIsSentWithLaterRequests() throws InterruptedException {
        Client client = new Client("key", "secret", null);
        RequestArgs args = new RequestArgs();
        args.put("name", "Ann B");
        // A null value. The expected echo "name=Ann+B" shows that this argument is left out of the
        // form and that the space is encoded as "+".
        args.put("sex", null);

        // No login has happened yet, so no cookie is sent and the exception's message comes back
        // as the failure.
        assertEquals("failed not logged in", send(client, request("POST", "/op/me", args)));
        assertEquals("ok", send(client, request("GET", "/op/games/app/login", new RequestArgs())));
        // The same arguments now travel with sid=s1 from the login, and the echoed body shows the
        // form encoding.
        assertEquals("user name=Ann+B", send(client, request("POST", "/op/me", args)));
        assertFalse(offMainThread);
    }

}
