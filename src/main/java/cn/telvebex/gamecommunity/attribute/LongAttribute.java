/*
 * Binds a long on a Resource to XML text in decimal form. Copy, generate and both parse methods go
 * through the subclass's get and set.
 */
package cn.telvebex.gamecommunity.attribute;

import cn.telvebex.gamecommunity.resource.Resource;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * 长整型属性
 *
 */
public abstract class LongAttribute extends PrimitiveAttribute {

    public abstract long get(Resource res);

    public abstract void set(Resource res, long value);

    @Override
    public void copy(Resource dest, Resource src) {
        set(dest, get(src));
    }

    @Override
    public void generate(Resource resource, XmlSerializer xmlSerializer) throws IOException {
        xmlSerializer.text(String.valueOf(get(resource)));
    }

    /**
     * Long.parseLong throws NumberFormatException on text such as "1.0" or "9223372036854775808"
     * before set is reached, so the stored value is left unchanged.
     */
    @Override
    public void parse(Resource resource, String value) {
        set(resource, Long.parseLong(value));
    }

    @Override
    public void parse(Resource resource, XmlPullParser xmlPullParser) throws IOException, XmlPullParserException {
        set(resource, Long.parseLong(xmlPullParser.nextText()));
    }

}
