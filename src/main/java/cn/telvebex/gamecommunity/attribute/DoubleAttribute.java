/*
 * Copies a double between Resources and reads it from an XML element's text. generate and
 * parse(String) stay abstract here, so concrete subclasses must supply them.
 */
package cn.telvebex.gamecommunity.attribute;

import cn.telvebex.gamecommunity.resource.Resource;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Double属性
 *
 */
public abstract class DoubleAttribute extends PrimitiveAttribute {

    public abstract double get(Resource res);

    public abstract void set(Resource res, double d);

    @Override
    public void copy(Resource dest, Resource src) {
        set(dest, get(src));
    }

    /**
     * Double.parseDouble throws NumberFormatException on empty or non-numeric text, such as "".
     */
    @Override
    public void parse(Resource resource, XmlPullParser xmlPullParser) throws IOException, XmlPullParserException {
        set(resource, Double.parseDouble(xmlPullParser.nextText()));
    }

}
