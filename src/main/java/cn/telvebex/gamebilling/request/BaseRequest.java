/*
 * Subclasses supply the URL and handle the answer; the argument set is fixed at construction and
 * encoded afresh on each open(). launch() starts a new thread per call. That thread opens the
 * connection, reads the status and body, and always disconnects. It then posts the outcome to a
 * Handler on the main looper, so onResponse runs on the UI thread whether or not the exchange
 * worked. An IOException anywhere before the post is printed and leaves the code at 0 and the body
 * null.
 */
package cn.telvebex.gamebilling.request;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * An HTTP request to the absolute URL {@link #path()}: GET sends the arguments as query string,
 * POST as form body. {@link #launch()} runs it on a worker thread and hands the answer to
 * {@link #onResponse(int, byte[])} on the main thread (code 0 and no body when it could not be
 * sent).
 */
public abstract class BaseRequest {

    private final RequestArgs mArgs;

    public BaseRequest() {
        this(new RequestArgs());
    }

    public BaseRequest(RequestArgs args) {
        // A null argument set is replaced by an empty one, so encode() in open() never meets null.
        mArgs = args == null ? new RequestArgs() : args;
    }

    /**
     * Returning exactly "POST" switches open() to a form body; any other value is passed to
     * setRequestMethod with the arguments in the URL.
     */
    public String method() {
        return "GET";
    }

    public abstract String path();

    public abstract void onResponse(int responseCode, byte[] responseBody);

    public void launch() {
        // Bound to the main looper, not the caller's thread, so the post works even when launch()
        // is called from a background thread.
        final Handler mainThread = new Handler(Looper.getMainLooper());
        new Thread() {
            @Override
            public void run() {
                int code = 0;
                byte[] body = null;
                try {
                    HttpURLConnection conn = open();
                    try {
                        code = conn.getResponseCode();
                        // Status 400 and above is read from the error stream, which may be null;
                        // then the body stays null.
                        InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
                        body = in == null ? null : readAll(in);
                    } finally {
                        conn.disconnect();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Final copies let the anonymous Runnable capture the values the try block settled
                // on.
                final int responseCode = code;
                final byte[] responseBody = body;
                mainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        onResponse(responseCode, responseBody);
                    }
                });
            }
        }.start();
    }

    private HttpURLConnection open() throws IOException {
        String args = mArgs.encode();
        boolean post = "POST".equals(method());
        String url = path();
        if (!post && args.length() > 0) {
            url += (url.indexOf('?') < 0 ? "?" : "&") + args;
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod(method());
        if (post) {
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(args.getBytes("UTF-8"));
            out.close();
        }
        return conn;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        // Copies 4096-byte chunks until read reports end of stream.
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

}
