/*
 * Maps a boolean field of a MappableObject to XML: subclasses supply getValue and setValue, and
 * this class converts text both ways. Parsing uses Boolean.parseBoolean, which gives true only for
 * "true" in any letter case and false for anything else, including "1", "yes", empty text or null,
 * so reading never throws. Output is "true" or "false" written as text content only, with no tags.
 */
package cn.telvebex.sdk.property;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import cn.telvebex.sdk.mapping.MappableObject;

/**
 * 布尔属性
 */
public abstract class BooleanProperty extends XmlProperty {

    /**
     * 为对象设置属性的值
     * 
     * @param o 对象
     * @param l 要设置的属性的值
     */
    abstract public void setValue( MappableObject o, boolean l );

    /**
     * 从对象获取属性的值
     * 
     * @param o 对象
     */
    abstract public boolean getValue( MappableObject o );

    /**
     * {@inheritDoc}
     * 
     * @see cn.telvebex.sdk.property.XmlProperty#copy(cn.telvebex.sdk.mapping.MappableObject,
     *      cn.telvebex.sdk.mapping.MappableObject)
     */
    @Override
    public void copy( MappableObject dest, MappableObject source ) {
        // Copies the primitive value through the subclass accessors, so dest does not share state
        // with source.
        setValue( dest, getValue( source ) );
    }

    /**
     * {@inheritDoc}
     * 
     * @see cn.telvebex.sdk.property.XmlProperty#generate(cn.telvebex.sdk.mapping.MappableObject,
     *      org.xmlpull.v1.XmlSerializer)
     */
    @Override
    public void generate( MappableObject o, XmlSerializer serializer ) throws IOException {
        serializer.text( String.valueOf( getValue( o ) ) );
    }

    /**
     * {@inheritDoc}
     * 
     * @see cn.telvebex.sdk.property.XmlProperty#parse(cn.telvebex.sdk.mapping.MappableObject,
     *      java.lang.String)
     */
    @Override
    public void parse( MappableObject o, String value ) {
        setValue( o, Boolean.parseBoolean( value ) );
    }

    /**
     * {@inheritDoc}
     * 
     * @see cn.telvebex.sdk.property.XmlProperty#parse(cn.telvebex.sdk.mapping.MappableObject,
     *      org.xmlpull.v1.XmlPullParser)
     */
    @Override
    public void parse( MappableObject o, XmlPullParser parser ) throws IOException, XmlPullParserException {
        // nextText needs the cursor on the element's start tag; it reads the text and leaves the
        // cursor on the matching end tag, where XmlObjectParser expects it.
        setValue( o, Boolean.parseBoolean( parser.nextText() ) );
    }

}
