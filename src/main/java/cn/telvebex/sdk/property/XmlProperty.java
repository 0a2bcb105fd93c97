package cn.telvebex.sdk.property;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import cn.telvebex.sdk.mapping.MappableObject;

/**
 * XML属性
 */
public abstract class XmlProperty extends PropertyBase {

    /**
     * 从源对象复制本属性数据到目标对象
     * 
     * @param dest 目标对象
     * @param source 源对象
     */
    abstract public void copy( MappableObject dest, MappableObject source );

    /**
     * 从对象获取属性的值，并将其按 XML 格式写入到流中
     * 
     * @param o 对象
     * @param serializer XML流
     * @throws IOException
     */
    abstract public void generate( MappableObject o, XmlSerializer serializer ) throws IOException;

    /**
     * 为对象通过文本设置属性的值
     * 
     * @param o 对象
     * @param value 要设置的属性的值
     */
    abstract public void parse( MappableObject o, String value );

    /**
     * 为对象通过XML流设置属性的值
     * 
     * @param o 对象
     * @param parser XML流解析器
     * @throws IOException
     * @throws XmlPullParserException
     */
    abstract public void parse( MappableObject o, XmlPullParser parser ) throws IOException, XmlPullParserException;

}
