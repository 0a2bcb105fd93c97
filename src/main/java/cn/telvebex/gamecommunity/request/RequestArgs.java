package cn.telvebex.gamecommunity.request;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The named arguments of a request, in the order they were put. A null value is kept but not
 * sent.
 */
public class RequestArgs {

    private final LinkedHashMap<String, String> mArgs = new LinkedHashMap<String, String>();

    public void put(String key, String value) {
        mArgs.put(key, value);
    }

    public String getValue(String key) {
        return mArgs.get(key);
    }

    /**
     * The arguments as form-urlencoded UTF-8 text ("a=1&b=2"), skipping null values.
     */
    String encode() {
        StringBuilder sb = new StringBuilder();
        try {
            for (Iterator<Map.Entry<String, String>> it = mArgs.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<String, String> e = it.next();
                if (e.getValue() == null) continue;
                if (sb.length() > 0) sb.append('&');
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

}
