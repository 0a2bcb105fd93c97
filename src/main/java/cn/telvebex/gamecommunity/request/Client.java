/*
 * A pool of four daemon threads runs the requests. For each one, send builds the URL and opens the
 * connection, directly or through the proxy. It adds the stored cookies, writes the form for POST
 * and PUT, and reads the status and body. The outcome is posted to a main-looper Handler, so
 * onResponse or onResponseError runs on the UI thread. One CookieManager serves every request of
 * this Client, which is how the login session reaches later calls.
 */
package cn.telvebex.gamecommunity.request;

import android.os.Handler;
import android.os.Looper;

import cn.telvebex.gamecommunity.api.GameCommunityMain;
import cn.telvebex.gamecommunity.utility.Const;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.SyncedStore;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URI;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Sends requests on background threads with HttpURLConnection and hands the answers to the
 * requests on the main thread. The session cookie the server sets at login is kept and sent with
 * every later request. Through a wap gateway (GameCommunityMain.isUseProxy) requests go through
 * the proxy Const.PROXY_HOST:80, or the host the system property "community.proxy.host" names.
 */
public class Client {

    /**
     * Applied to both connecting and reading, so a stalled server fails each phase after 20
     * seconds and ends in onResponseError.
     */
    private static final int TIMEOUT_MS = 20000;

    private final String mKey;
    private final String mSecret;
    private final SyncedStore mPrefs;
    /**
     * A null store gives the default in-memory one, and ACCEPT_ALL takes cookies from any host;
     * cookies last only as long as this Client.
     */
    private final CookieManager mCookies = new CookieManager(null, CookiePolicy.ACCEPT_ALL);
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * At most four requests run at once; later ones wait in the executor's queue. Daemon threads
     * do not keep the process alive.
     */
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(4, new ThreadFactory() {
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "community-http");
            t.setDaemon(true);
            return t;
        }
    });

    public Client(String key, String secret, SyncedStore prefs) {
        mKey = key;
        mSecret = secret;
        mPrefs = prefs;
    }

    public void makeRequest(final BaseRequest request) {
        mExecutor.execute(new Runnable() {
            public void run() {
                try {
                    // A one-element array lets send report the status code alongside the body it
                    // returns.
                    final int[] code = new int[1];
                    final byte[] body = send(request, code);
                    mMainHandler.post(new Runnable() {
                        public void run() {
                            request.onResponse(code[0], body);
                        }
                    });
                } catch (final IOException e) {
                    mMainHandler.post(new Runnable() {
                        public void run() {
                            request.onResponseError(GameCommunityMain.getRString(
                                    ResourcesUtil.getString("gc_error_network")));
                        }
                    });
                }
            }
        });
    }

    private byte[] send(BaseRequest request, int[] code) throws IOException {
        String query = request.getArgs() == null ? "" : request.getArgs().encode();
        // PUT is treated like POST: the arguments go in the form body, not the URL.
        boolean post = Const.METHOD_POST.equals(request.method()) || Const.METHOD_PUT.equals(request.method());
        String url = request.url();
        if (!post && query.length() > 0) {
            url += (url.indexOf('?') < 0 ? "?" : "&") + query;
        }
        URL u = new URL(url);
        HttpURLConnection conn;
        if (GameCommunityMain.isUseProxy()) {
            String host = System.getProperty("community.proxy.host", Const.PROXY_HOST);
            // The proxy port is always 80; only the host can be changed, through the system
            // property.
            conn = (HttpURLConnection) u.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host, 80)));
        } else {
            conn = (HttpURLConnection) u.openConnection();
        }
        try {
            // Built from the full URL, query included; the same URI is the key for both reading
            // and storing cookies.
            URI uri = URI.create(url);
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod(request.method());
            // Returns a header map, such as "Cookie" with its values, for this URI; each value is
            // added as a request header.
            Map<String, List<String>> cookies = mCookies.get(uri, new HashMap<String, List<String>>());
            for (Iterator<Map.Entry<String, List<String>>> it = cookies.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<String, List<String>> e = it.next();
                for (String v : e.getValue()) {
                    conn.addRequestProperty(e.getKey(), v);
                }
            }
            if (post) {
                byte[] form = query.getBytes("UTF-8");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                // With a fixed length, the connection sends Content-Length and streams the form
                // without buffering it.
                conn.setFixedLengthStreamingMode(form.length);
                OutputStream out = conn.getOutputStream();
                out.write(form);
                out.close();
            }
            code[0] = conn.getResponseCode();
            // Stored after getResponseCode, once the response headers are available. The
            // Set-Cookie headers of every answer are kept, error answers included.
            mCookies.put(uri, conn.getHeaderFields());
            // getErrorStream may be null; a null body is then passed on, and the requests handle
            // it.
            InputStream in = code[0] >= 400 ? conn.getErrorStream() : conn.getInputStream();
            if (in == null) return null;
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                bytes.write(buf, 0, n);
            }
            in.close();
            return bytes.toByteArray();
        } finally {
            // Runs even when writing or reading throws, and the IOException still reaches
            // makeRequest.
            conn.disconnect();
        }
    }

}
