/*
 * Maps an int field to XML text through subclass getValue and setValue. Parsing uses
 * Integer.parseInt, so the text must be a plain decimal integer within int range; surrounding
 * whitespace, "3.0", empty text or "2147483648" throw NumberFormatException, which XmlObjectParser
 * lets propagate.
 */
package cn.telvebex.sdk.property;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import cn.telvebex.sdk.mapping.MappableObject;

/**
 * 整型属性
 */
public abstract class IntProperty extends XmlProperty {

    /**
     * 从对象获取属性的值
     * 
     * @param o 对象
     */
    abstract public int getValue( MappableObject o );

    /**
     * 为对象设置属性的值
     * 
     * @param o 对象
     * @param i 要设置的属性的值
     */
    abstract public void setValue( MappableObject o, int i );

    /**
     * {@inheritDoc}
     * 
     * @see cn.telvebex.sdk.property.XmlProperty#copy(cn.telvebex.sdk.mapping.MappableObject,
     *      cn.telvebex.sdk.mapping.MappableObject)
     */
    @Override
    public void copy( MappableObject dest, MappableObject source ) {
        // Copies the primitive value through the subclass accessors.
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
        // Writes the decimal form, with a leading '-' for negatives, as text only.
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
        setValue( o, Integer.parseInt( value ) );
    }

    /**
     * {@inheritDoc}
     * 
     * @see cn.telvebex.sdk.property.XmlProperty#parse(cn.telvebex.sdk.mapping.MappableObject,
     *      org.xmlpull.v1.XmlPullParser)
     */
    @Override
    public void parse( MappableObject o, XmlPullParser parser ) throws IOException, XmlPullParserException {
        // For <count>42</count> with the cursor on the start tag, nextText gives "42" and leaves
        // the cursor on </count>.
        setValue( o, Integer.parseInt( parser.nextText() ) );
    }

}
