/*
 * Serializable base with static helpers that turn date strings in three patterns into Date
 * objects. Each helper returns null for a null or empty string and throws ParseException when the
 * text does not fit its pattern.
 */
package com.dravivex.hr.entity;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class BaseEntity implements Serializable {

    private static final long serialVersionUID = 1171659689025509451L;

    protected static String sinaDateformat = "EEE MMM d HH:mm:ss z yyyy";

    protected static String jsonDateformat = "yyyy-MM-dd'T'HH:mm:ss";

    /**
     * parseDate reuses this one shared instance, while the other two helpers create a new
     * formatter on every call.
     */
    public final static DateFormat DATE_FORMATTER = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    protected static Date parseCommentDate(String date) throws ParseException {
        if (date != null && !"".equals(date)) {
            // No locale or time zone is set here, so the device defaults apply, unlike
            // parseSinaDate, which fixes English and GMT.
            SimpleDateFormat dateformat = new SimpleDateFormat(jsonDateformat);
            return dateformat.parse(date);
        }
        return null;
    }

    protected static Date parseDate(String date) throws ParseException {
        if (date == null || "".equals(date)) {
            return null;
        }
        return DATE_FORMATTER.parse(date);
    }

    protected static Date parseSinaDate(String date) throws ParseException {
        if (date != null && !"".equals(date)) {
            SimpleDateFormat dateformat = new SimpleDateFormat(sinaDateformat, Locale.ENGLISH);
            // GMT is only the starting zone; a zone parsed from the "z" field of the text applies
            // to that parse.
            dateformat.setTimeZone(TimeZone.getTimeZone("GMT"));
            return dateformat.parse(date);
        }
        return null;
    }

}
