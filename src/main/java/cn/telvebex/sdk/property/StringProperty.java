/*
 * Maps a String field to XML text through subclass get and set. The text-value parse, which
 * XmlObjectParser uses for attributes, turns the literal "null" into ""; the element parse stores
 * nextText unchanged, so <name>null</name> stays "null".
 */
package cn.telvebex.sdk.property;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import cn.telvebex.sdk.mapping.MappableObject;

/**
 * 字符串属性
 */
public abstract class StringProperty extends XmlProperty {

    /**
     * {@inheritDoc}
     * 
     * @see cn.telvebex.sdk.property.XmlProperty#copy(cn.telvebex.sdk.mapping.MappableObject,
     *      cn.telvebex.sdk.mapping.MappableObject)
     */
    @Override
    public void copy( MappableObject dest, MappableObject source ) {
        set( dest, get( source ) );
    }

    /**
     * {@inheritDoc}
     * 
     * @see cn.telvebex.sdk.property.XmlProperty#generate(cn.telvebex.sdk.mapping.MappableObject,
     *      org.xmlpull.v1.XmlSerializer)
     */
    @Override
    public void generate( MappableObject o, XmlSerializer serializer ) throws IOException {
        // A null value writes no text, so the element comes out empty, and reading it back through
        // nextText gives "" rather than null.
        String str = get( o );
        if( str != null ) {
            serializer.text( str );
        }
    }

    /**
     * {@inheritDoc}
     * 
     * @see cn.telvebex.sdk.property.XmlProperty#parse(cn.telvebex.sdk.mapping.MappableObject,
     *      org.xmlpull.v1.XmlPullParser)
     */
    @Override
    public void parse( MappableObject o, XmlPullParser parser ) throws IOException, XmlPullParserException {
        set( o, parser.nextText() );
    }

    /**
     * {@inheritDoc}
     * 
     * @see cn.telvebex.sdk.property.XmlProperty#parse(cn.telvebex.sdk.mapping.MappableObject,
     *      java.lang.String)
     */
    @Override
    public void parse( MappableObject o, String value ) {
        // 文本为"null"时按空字符串处理
        set( o, "null".equals( value ) ? "" : value );
    }

    /**
     * 从对象获取属性的值
     * 
     * @param o 对象
     */
    abstract public String get( MappableObject o );

    /**
     * 为对象设置属性的值
     * 
     * @param o 对象
     * @param value 要设置的属性的值
     */
    abstract public void set( MappableObject o, String value );

}
