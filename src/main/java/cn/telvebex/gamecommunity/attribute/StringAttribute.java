/*
 * Binds a String on a Resource to XML element text, with copy, write and parse all routed through
 * the subclass's get and set.
 */
package cn.telvebex.gamecommunity.attribute;

import cn.telvebex.gamecommunity.resource.Resource;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * 字符串属性
 *
 */
public abstract class StringAttribute extends PrimitiveAttribute {

    public abstract String get(Resource resource);

    public abstract void set(Resource resource, String value);

    @Override
    public void copy(Resource dest, Resource src) {
        set(dest, get(src));
    }

    @Override
    public void generate(Resource resource, XmlSerializer xmlSerializer) throws IOException {
        String value = get(resource);
        // A null string writes no text, which leaves the element empty.
        if (value == null) return;
        xmlSerializer.text(value);
    }

    /**
     * The literal text "null" is stored as an empty string; any other value, including null
     * itself, is stored as given.
     */
    @Override
    public void parse(Resource resource, String value) {
        set(resource, "null".equals(value) ? "" : value);
    }

    /**
     * This path does not map "null": the element's text is stored exactly as read.
     */
    @Override
    public void parse(Resource resource, XmlPullParser xmlPullParser) throws IOException, XmlPullParserException {
        set(resource, xmlPullParser.nextText());
    }

}
