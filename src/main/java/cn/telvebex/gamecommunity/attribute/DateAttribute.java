/*
 * Stores a Date on a Resource and moves it to and from XML text as a UTC timestamp, using one
 * shared formatter. Text that cannot be parsed is stored as null instead of raising an error.
 */
package cn.telvebex.gamecommunity.attribute;

import cn.telvebex.gamecommunity.resource.Resource;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * 日期属性
 *
 */
public abstract class DateAttribute extends PrimitiveAttribute {

    /**
     * One formatter shared by every date attribute, used both to write and to parse.
     */
    static DateFormat sDateParser = makeDateParser();

    static DateFormat makeDateParser() {
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // UTC keeps the text the same whatever the device's zone: the epoch instant formats as
        // "1970-01-01 00:00:00".
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    public abstract Date get(Resource resource);

    public abstract void set(Resource resource, Date date);

    @Override
    public void copy(Resource dest, Resource src) {
        set(dest, get(src));
    }

    @Override
    public void generate(Resource resource, XmlSerializer xmlSerializer) throws IOException {
        Date date = get(resource);
        // A null date writes no text, so the element stays empty.
        if (date == null) return;
        xmlSerializer.text(sDateParser.format(date));
    }

    @Override
    public void parse(Resource resource, String value) {
        // Text that does not match the pattern, such as "2020/01/01", stores null instead of
        // throwing.
        try {
            set(resource, sDateParser.parse(value));
        } catch (ParseException e) {
            set(resource, null);
        }
    }

    @Override
    public void parse(Resource resource, XmlPullParser xmlPullParser) throws IOException, XmlPullParserException {
        try {
            set(resource, sDateParser.parse(xmlPullParser.nextText()));
        } catch (ParseException e) {
            set(resource, null);
        }
    }

}
