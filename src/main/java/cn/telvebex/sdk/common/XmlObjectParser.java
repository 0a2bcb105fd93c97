/*
 * Turns a pull-parser stream into MappableObject trees, guided by ResourceClass2 descriptors that
 * MappableObject.getKlass finds by element name or by class, and whose attribute maps tie XML
 * names to property handlers. parseDocument hands the root element to parseElement; there an
 * XmlProperty reads text, a ClassProperty recurses into parseElement, and a ListProperty calls
 * parseList, which builds each item with parseChildElement. All methods share one parser cursor:
 * each is entered on its element's start tag and returns with the cursor on that element's end
 * tag, which lets the caller continue with next().
 */
package cn.telvebex.sdk.common;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import cn.telvebex.sdk.mapping.MappableObject;
import cn.telvebex.sdk.mapping.ResourceClass2;
import cn.telvebex.sdk.property.ClassProperty;
import cn.telvebex.sdk.property.ListProperty;
import cn.telvebex.sdk.property.XmlProperty;

/**
 * XML对象解析器，提供基本的XML解析功能
 */
public final class XmlObjectParser {

    private XmlPullParser parser;

    public XmlObjectParser( final XmlPullParser parser ) {
        this.parser = parser;
    }

    @SuppressWarnings({ "rawtypes" })
    private MappableObject parseElement( ResourceClass2 klass ) throws IOException, XmlPullParserException {
        MappableObject mo = klass.factory();
        XmlProperty prop = null;
        ResourceClass2 child_klass = null;
        ArrayList list = null;
        int event;
        String element_name;
        // This name ends the call, and a nested end tag with the same name ends it too: in
        // <a><a/><b>..</b></a> parsing of the outer a stops at the inner one.
        String parent_name = parser.getName();

        // For consumerCodeList the cursor stays on the element's own start tag, so its own
        // attributes and name go through the matching below; for any other element that start tag
        // is skipped and its attributes are never read.
        if( parent_name.equals( "consumerCodeList" ) ) {
            event = XmlPullParser.START_TAG;
        } else {
            event = parser.next();
        }

        while( true ) {
            // Reaching the end of the document returns the object built so far.
            if( event == XmlPullParser.END_DOCUMENT ) {
                break;
            }
            switch ( event ) {
                case XmlPullParser.START_TAG:
                    element_name = parser.getName();

                    // 属性值以文本方式解析
                    if( parser.getAttributeCount() > 0 ) {
                        // Attributes of every start tag met inside this element are matched
                        // against klass, not against a child's class. A name mapped to anything
                        // other than an XmlProperty is skipped.
                        for( int i = 0; i < parser.getAttributeCount(); i++ ) {
                            if( klass.getAttributes().get( parser.getAttributeName( i ) ) instanceof XmlProperty ) {
                                prop = (XmlProperty) klass.getAttributes().get( parser.getAttributeName( i ) );
                                prop.parse( mo, parser.getAttributeValue( i ) );
                            }
                        }
                    }

                    // An XmlProperty consumes the element's text through nextText and leaves the
                    // cursor on its end tag; names with no mapping are not skipped, so tags nested
                    // inside them are still matched against this same klass.
                    if( klass.getAttributes().get( element_name ) instanceof XmlProperty ) {
                        prop = (XmlProperty) klass.getAttributes().get( element_name );
                        prop.parse( mo, parser );
                    } else if( klass.getAttributes().get( element_name ) instanceof ClassProperty ) {
                        ClassProperty cp = (ClassProperty) klass.getAttributes().get( element_name );
                        child_klass = MappableObject.getKlass( cp.getType() );
                        // With no descriptor for the property's class the child's content is
                        // walked as part of this element instead.
                        if( child_klass != null ) {
                            cp.set( mo, parseElement( child_klass ) );
                        }

                    } else if( klass.getAttributes().get( element_name ) instanceof ListProperty ) {
                        // parseList returns on the list element's end tag, so the next() below
                        // moves past it.
                        list = parseList();
                        ( (ListProperty) klass.getAttributes().get( element_name ) ).set( mo, list );
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if( parent_name.equals( parser.getName() ) ) {
                        // 解析到末尾退出
                        return mo;
                    }
            }

            event = parser.next();
        }

        return mo;
    }

    @SuppressWarnings({ "rawtypes" })
    private MappableObject parseChildElement( ResourceClass2 klass ) throws IOException, XmlPullParserException {
        MappableObject mo = klass.factory();
        XmlProperty prop = null;
        ResourceClass2 child_klass = null;
        ArrayList list = null;
        String element_name;
        String parent_name = parser.getName();

        // Unlike parseElement this starts from the current event, the item's own start tag, so the
        // item's attributes are matched against klass, e.g. id in <item id="3">.
        int event = parser.getEventType();

        while( true ) {
            if( event == XmlPullParser.END_DOCUMENT ) {
                break;
            }
            switch ( event ) {
                case XmlPullParser.START_TAG:
                    element_name = parser.getName();

                    // 属性值以文本方式解析
                    if( parser.getAttributeCount() > 0 ) {
                        for( int i = 0; i < parser.getAttributeCount(); i++ ) {
                            if( klass.getAttributes().get( parser.getAttributeName( i ) ) instanceof XmlProperty ) {
                                prop = (XmlProperty) klass.getAttributes().get( parser.getAttributeName( i ) );
                                prop.parse( mo, parser.getAttributeValue( i ) );
                            }
                        }
                    }

                    // Only mapped names are dispatched; a name mapped to some other property type
                    // makes the parser take one extra step, which skips the following event,
                    // usually the element's text.
                    if( klass.getAttributes().get( element_name ) != null ) {
                        if( klass.getAttributes().get( element_name ) instanceof XmlProperty ) {
                            prop = (XmlProperty) klass.getAttributes().get( element_name );
                            prop.parse( mo, parser );
                        } else if( klass.getAttributes().get( element_name ) instanceof ClassProperty ) {
                            ClassProperty cp = (ClassProperty) klass.getAttributes().get( element_name );
                            child_klass = MappableObject.getKlass( cp.getType() );
                            if( child_klass != null ) {
                                // Objects nested inside a list item go through parseElement, so
                                // their own attributes are read only for consumerCodeList.
                                cp.set( mo, parseElement( child_klass ) );
                            }

                        } else if( klass.getAttributes().get( element_name ) instanceof ListProperty ) {
                            list = parseList();
                            ( (ListProperty) klass.getAttributes().get( element_name ) ).set( mo, list );
                        } else {
                            // 没有任何处理，要跳过去
                            parser.next();
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if( parent_name.equals( parser.getName() ) ) {
                        // 解析到末尾退出
                        return mo;
                    }
            }

            event = parser.next();
        }

        return mo;
    }

    @SuppressWarnings({ "rawtypes", "unchecked" })
    private ArrayList parseList() throws IOException, XmlPullParserException {
        // An empty list element yields an empty list.
        ArrayList list = new ArrayList();
        String parent_name = parser.getName();
        int event;

        while( true ) {
            event = parser.next();
            if( event == XmlPullParser.END_DOCUMENT ) {
                break;
            }

            switch ( event ) {
                case XmlPullParser.START_TAG:
                    String element_name = parser.getName();
                    // The item class comes from the item's tag name, not from the ListProperty's
                    // element type; an unknown name aborts the whole parse with
                    // XmlPullParserException.
                    ResourceClass2 klass = MappableObject.getKlass( element_name );
                    if( klass != null ) {
                        // parseChildElement leaves the cursor on the item's end tag; since that
                        // name differs from the list's, the END_TAG case below ignores it and the
                        // loop moves on.
                        list.add( parseChildElement( klass ) );
                    } else {
                        throw new XmlPullParserException( "Don't know class '" + element_name + "'." );
                    }
                    break;

                case XmlPullParser.END_TAG:
                    if( parent_name.equals( parser.getName() ) ) {
                        // 解析到末尾退出
                        return list;
                    }
                    break;
            }
        }

        return list;
    }

    @SuppressWarnings("rawtypes")
    public final Object parseDocument() throws IOException, XmlPullParserException {
        MappableObject mo = null;
        // Starts at whatever event the parser is on, normally START_DOCUMENT, and advances until
        // the first start tag.
        int event = parser.getEventType();

        while( true ) {
            if( event == XmlPullParser.END_DOCUMENT ) {
                break;
            }

            switch ( event ) {
                case XmlPullParser.START_TAG:
                    String element_name = parser.getName();
                    ResourceClass2 klass = MappableObject.getKlass( element_name );
                    if( klass != null ) {
                        // Each top-level start tag reached here replaces mo, so only the last is
                        // returned; a well-formed document has one root.
                        mo = parseElement( klass );
                    } else {
                        // A root name without a descriptor is rejected, not skipped.
                        throw new XmlPullParserException( "Unknown toplevel class '" + element_name + "'." );
                    }
                    break;
            }
            event = parser.next();
        }

        return mo;
    }

}
