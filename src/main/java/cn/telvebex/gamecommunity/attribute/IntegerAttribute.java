/*
 * Binds an int on a Resource to XML text in decimal form. Copy, write and both parse paths go
 * through the subclass's get and set.
 */
package cn.telvebex.gamecommunity.attribute;

import cn.telvebex.gamecommunity.resource.Resource;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * 整型属性
 *
 */
public abstract class IntegerAttribute extends PrimitiveAttribute {

    public abstract int get(Resource res);

    public abstract void set(Resource res, int value);

    @Override
    public void copy(Resource dest, Resource src) {
        set(dest, get(src));
    }

    @Override
    public void generate(Resource resource, XmlSerializer xmlSerializer) throws IOException {
        xmlSerializer.text(String.valueOf(get(resource)));
    }

    /**
     * Integer.parseInt throws NumberFormatException on non-digit or out-of-range text, e.g. "12a"
     * or "2147483648", before set is reached, so the stored value is left unchanged.
     */
    @Override
    public void parse(Resource resource, String value) {
        set(resource, Integer.parseInt(value));
    }

    @Override
    public void parse(Resource resource, XmlPullParser xmlPullParser) throws IOException, XmlPullParserException {
        set(resource, Integer.parseInt(xmlPullParser.nextText()));
    }

}
