package cn.telvebex.gamebilling.request;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Parameters of a request, in the order they were put; a null value is left out.
 */
public class RequestArgs {

    private final LinkedHashMap<String, String> mArgs = new LinkedHashMap<String, String>();

    public void put(String key, String value) {
        if (value != null) {
            mArgs.put(key, value);
        }
    }

    /**
     * The parameters as form-urlencoded UTF-8 text (query string or POST body).
     */
    String encode() {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : mArgs.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
        return sb.toString();
    }

}
