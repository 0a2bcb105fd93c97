/*
 * Declares the contract for single-value attributes. Each one copies its value from one Resource
 * to another, writes it as XML text, and parses it back either from a plain string or from a pull
 * parser.
 */
package cn.telvebex.gamecommunity.attribute;

import cn.telvebex.gamecommunity.resource.Resource;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * 原始属性
 *
 */
public abstract class PrimitiveAttribute extends Attribute {

    public abstract void copy(Resource dest, Resource src);

    public abstract void generate(Resource resource, XmlSerializer xmlSerializer) throws IOException;

    public abstract void parse(Resource resource, String value);

    public abstract void parse(Resource resource, XmlPullParser xmlPullParser) throws IOException, XmlPullParserException;

}
