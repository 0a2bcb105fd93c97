/*
 * Binds a boolean on a Resource to XML text. Copy, write and both parse paths all go through the
 * subclass's get and set.
 */
package cn.telvebex.gamecommunity.attribute;

import cn.telvebex.gamecommunity.resource.Resource;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * 布尔属性
 *
 */
public abstract class BooleanAttribute extends PrimitiveAttribute {

    public abstract boolean get(Resource resource);

    public abstract void set(Resource resource, boolean b);

    @Override
    public void copy(Resource dest, Resource src) {
        set(dest, get(src));
    }

    @Override
    public void generate(Resource resource, XmlSerializer xmlSerializer) throws IOException {
        // Writes "true" or "false" as the element's text.
        xmlSerializer.text(String.valueOf(get(resource)));
    }

    /**
     * Boolean.parseBoolean gives true only for "true" in any letter case, so any other text,
     * including null or "1", sets false.
     */
    @Override
    public void parse(Resource resource, String value) {
        set(resource, Boolean.parseBoolean(value));
    }

    @Override
    public void parse(Resource resource, XmlPullParser xmlPullParser) throws IOException, XmlPullParserException {
        set(resource, Boolean.parseBoolean(xmlPullParser.nextText()));
    }

}
