package cn.telvebex.gamecommunity.utility;

import cn.telvebex.gamecommunity.attribute.ArrayAttribute;
import cn.telvebex.gamecommunity.attribute.Attribute;
import cn.telvebex.gamecommunity.attribute.NestedAttribute;
import cn.telvebex.gamecommunity.attribute.PrimitiveAttribute;
import cn.telvebex.gamecommunity.resource.Resource;
import cn.telvebex.gamecommunity.resource.ResourceClass;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parses XML to create Resource objects.
 */
public class XmlResourceParser {

    private static final String TAG = "XmlResourceParser";

    private XmlPullParser parser;

    /**
     * The parser must already have its input set, because every parse reads from its current
     * event.
     */
    public XmlResourceParser(XmlPullParser _parser) {
        parser = _parser;
    }

    private ArrayList parseArray() throws IOException, XmlPullParserException {
        return parseOpenedArray();
    }

    private ArrayList parseOpenedArray() throws IOException, XmlPullParserException {
        ArrayList array = new ArrayList();
        // This is the name of the array's wrapping tag, and the array ends at the first END_TAG
        // with that name.
        String elementName = parser.getName();

        int event;
        while ((event = parser.next()) != XmlPullParser.END_DOCUMENT) {
            switch (event) {
            case XmlPullParser.START_TAG:
                // Parse whatever nested object we find.
                Resource resource = parseResource();
                array.add(resource);
                break;
            case XmlPullParser.END_TAG:
                if (elementName.equals(parser.getName())) { return array; }
                break;
            default:
                break;
            }
        }

        // Reached the end of the document without a matching END_TAG.
        return array;
    }

    private Resource parseOpenedResource(ResourceClass resouceClass) throws IOException,
            XmlPullParserException {
        Resource resource = resouceClass.factory();
        String elementName = parser.getName();

        int event;
        // The loop starts with next(), so the opening tag's own XML attributes are never applied
        // here. Only descendant tags are matched, and an ignored tag's children are still visited
        // and matched against this class's attributes.
        while ((event = parser.next()) != XmlPullParser.END_DOCUMENT) {
            switch (event) {
            case XmlPullParser.START_TAG:
                final String curName = parser.getName();

                // Apply the tag's XML attributes to matching primitive attributes.
                if (parser.getAttributeCount() > 0) {
                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        Attribute attr = (Attribute) resouceClass.getAttributes().get(
                                parser.getAttributeName(i));
                        if (!(attr instanceof PrimitiveAttribute))
                            continue; // Skip unknown or non-primitive attributes.
                        ((PrimitiveAttribute) attr).parse(resource, parser.getAttributeValue(i));
                    }
                }

                // See if we know what to do with this attribute.
                final Attribute attr = (Attribute) resouceClass.getAttributes().get(curName);
                if (attr instanceof PrimitiveAttribute) {
                    // If it's primitive, have the Attribute parse it.
                    ((PrimitiveAttribute) attr).parse(resource, parser);
                } else if (attr instanceof NestedAttribute) {
                    // If it's a nested object, let whatever Resource it is handle it.
                    NestedAttribute nested = (NestedAttribute) attr;
                    ResourceClass nestedResourceClass = Resource.getKlass(nested.getType());
                    if (null != nestedResourceClass) {
                        // The nested parse returns on the child's END_TAG, so the next loop turn
                        // continues after the child element.
                        Resource value = parseResource(nestedResourceClass);
                        nested.set(resource, value);
                    } else {
                        // The unknown nested element is not consumed, so its inner tags are
                        // scanned by this loop against the outer class's attributes.
                        Util.log(TAG, "unknown " + nested.getType());
                    }
                } else if (attr instanceof ArrayAttribute) {
                    // If it's an ArrayList, parse the array so that it can handle it.
                    ArrayList array = parseArray();
                    ((ArrayAttribute) attr).set(resource, array);
                }
                // Otherwise the tag is not a known attribute and is ignored.
                break;
            case XmlPullParser.END_TAG:
                // Returns at the first END_TAG with this element's name, at any depth, because
                // nesting depth is not counted.
                if (elementName.equals(parser.getName())) { return resource; }
                break;
            default:
                break;
            }
        }

        // Reached the end of the document without a matching END_TAG.
        return resource;
    }

    /**
     * Parses the element at the current event into a Resource, starting
     * with the current tag itself.
     */
    private Resource parseOpensResource(ResourceClass resouceClass) throws IOException,
            XmlPullParserException {
        Resource resource = resouceClass.factory();
        String elementName = parser.getName();

        // Unlike parseOpenedResource, this starts at the current event, so the element's own tag
        // goes through the attribute loop first.
        int event = parser.getEventType();

        while (event != XmlPullParser.END_DOCUMENT) {
            switch (event) {
            case XmlPullParser.START_TAG:
                final String curName = parser.getName();

                // Apply the tag's XML attributes to matching primitive attributes.
                if (parser.getAttributeCount() > 0) {
                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        Attribute attr = (Attribute) resouceClass.getAttributes().get(
                                parser.getAttributeName(i));
                        if (!(attr instanceof PrimitiveAttribute))
                            continue; // Skip unknown or non-primitive attributes.
                        ((PrimitiveAttribute) attr).parse(resource, parser.getAttributeValue(i));
                    }
                }

                // See if we know what to do with this attribute.
                final Attribute attr = (Attribute) resouceClass.getAttributes().get(curName);
                if (attr != null) {
                    if (attr instanceof PrimitiveAttribute) {
                        // If it's primitive, have the Attribute parse it.
                        ((PrimitiveAttribute) attr).parse(resource, parser);
                    } else if (attr instanceof NestedAttribute) {
                        // If it's a nested object, let whatever Resource it is handle it.
                        NestedAttribute nested = (NestedAttribute) attr;
                        ResourceClass nestedResourceClass = Resource.getKlass(nested.getType());
                        if (null != nestedResourceClass) {
                            Resource value = parseResource(nestedResourceClass);
                            nested.set(resource, value);
                        } else {
                            Util.log(TAG, "unknown " + nested.getType());
                        }
                    } else if (attr instanceof ArrayAttribute) {
                        // If it's an ArrayList, parse the array so that it can handle it.
                        ArrayList array = parseArray();
                        ((ArrayAttribute) attr).set(resource, array);
                    } else {
                        // The attribute has a type this parser does not handle.
                        Util.log(TAG, "Totally don't know what to do about this attribute");
                        // Step past the current event.
                        event = parser.next();
                    }
                }
                break;
            case XmlPullParser.END_TAG:
                if (elementName.equals(parser.getName())) { return resource; }
                break;
            default:
                break;
            }
            // Each branch leaves the parser on the event just handled, and this advances to the
            // next one.
            event = parser.next();
        }

        // In case END_TAG is never found for some reason, return the resource.
        return resource;
    }

    /**
     * Parses the outer class, and then returns an appropriate instance of
     * that XML class as a Resource.
     */
    private Resource parseResource() throws IOException, XmlPullParserException {
        String elementName = parser.getName();
        // The tag name itself selects the class, so an unregistered name fails the whole parse.
        ResourceClass resouceClass = Resource.getKlass(elementName);
        if (null == resouceClass) { throw new XmlPullParserException("Don't know class '"
                + elementName + "'."); }

        // Parsing begins at this START_TAG, so its XML attributes reach the new resource.
        return parseResource2(resouceClass);
    }

    private Resource parseResource(ResourceClass resouceClass) throws IOException,
            XmlPullParserException {
        // Assume the parser is open when this method is called. Parse from here on.
        return parseOpenedResource(resouceClass);
    }

    private Resource parseResource2(ResourceClass resouceClass) throws IOException,
            XmlPullParserException {
        // Parse starting with the current tag.
        return parseOpensResource(resouceClass);
    }

    public Object parse() throws IOException, XmlPullParserException {

        Resource resource = null;

        int event = parser.getEventType();

        while (event != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.START_TAG) {
                String elementName = parser.getName();
                ResourceClass resouceClass = Resource.getKlass(elementName);
                if (null == resouceClass) { throw new XmlPullParserException(
                        "Unknown toplevel class '" + elementName + "'."); }
                // The top-level tag's own XML attributes are skipped, because parseOpenedResource
                // reads from the next event on.
                resource = parseOpenedResource(resouceClass);
            }
            // Parsing continues after the root element closes, so any later top-level tag would
            // replace the result.
            event = parser.next();
        }

        // This is null when the document contains no START_TAG.
        return resource;
    }

}
