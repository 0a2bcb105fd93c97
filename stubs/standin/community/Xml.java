package standin.community;

import java.util.List;
import java.util.Map;

/**
 * Stand-in community server (part): writes the XML replies the community client maps — a root
 * element named after the response, child elements named after attribute keys, lists wrapped in
 * an element named by the list key holding items named by the item's registered name.
 */
final class Xml {

    private final StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");

    Xml open(String name) {
        sb.append('<').append(name).append('>');
        return this;
    }

    Xml close(String name) {
        sb.append("</").append(name).append('>');
        return this;
    }

    /** A text element; null or empty values are left out (numbers must never be empty). */
    Xml field(String name, Object value) {
        if (value == null || value.toString().isEmpty()) return this;
        open(name);
        String s = value.toString();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                default: sb.append(c);
            }
        }
        return close(name);
    }

    /** One record as element {@code name}, with the given keys in order. */
    Xml rec(String name, Map<String, String> rec, String... keys) {
        open(name);
        for (String k : keys) field(k, rec.get(k));
        return close(name);
    }

    Xml list(String listKey, String itemName, List<? extends Map<String, String>> items, String... keys) {
        open(listKey);
        for (Map<String, String> r : items) rec(itemName, r, keys);
        return close(listKey);
    }

    @Override
    public String toString() {
        return sb.toString();
    }

}
