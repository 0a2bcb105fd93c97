/*
 * Copies a float between Resources and reads it from an XML element's text. generate and
 * parse(String) stay abstract, so concrete subclasses supply them.
 */
package cn.telvebex.gamecommunity.attribute;

import cn.telvebex.gamecommunity.resource.Resource;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 浮点数属性
 *
 */
public abstract class FloatAttribute extends PrimitiveAttribute {

    public abstract float get(Resource res);

    public abstract void set(Resource res, float f);

    @Override
    public void copy(Resource dest, Resource src) {
        set(dest, get(src));
    }

    /**
     * Float.parseFloat accepts forms like "1.5" or "2e3" and throws NumberFormatException on empty
     * or non-numeric text.
     */
    @Override
    public void parse(Resource resource, XmlPullParser xmlPullParser) throws IOException, XmlPullParserException {
        set(resource, Float.parseFloat(xmlPullParser.nextText()));
    }

}
