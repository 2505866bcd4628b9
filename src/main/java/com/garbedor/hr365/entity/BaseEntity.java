/*
 * Base for Serializable entities. It gives subclasses three static date parsers that each return
 * null for a null or empty string and throw ParseException on text that does not match their
 * pattern.
 */
package com.garbedor.hr365.entity;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 实体的基类
 */
public class BaseEntity implements Serializable {

	private static final long serialVersionUID = 1171659689025509451L;
	protected static String sinaDateformat = "EEE MMM d HH:mm:ss z yyyy";
	protected static String jsonDateformat = "yyyy-MM-dd'T'HH:mm:ss";
	public static final DateFormat DATE_FORMATTER = new SimpleDateFormat(
			"yyyy-MM-dd", Locale.US);

	protected static Date parseCommentDate(String value) throws ParseException {
		// Builds a new formatter on each call with the JSON pattern, using the device's default
		// locale and time zone.
		SimpleDateFormat commentDate = new SimpleDateFormat(jsonDateformat);
		Date date = null;

		if (value != null && !"".equals(value)) {
			date = commentDate.parse(value);
		}

		return date;
	}

	protected static Date parseDate(String d) throws ParseException {
		Date date = null;

		if (d != null && !"".equals(d)) {
			date = DATE_FORMATTER.parse(d);
		}

		return date;
	}

	protected static Date parseSinaDate(String d) throws ParseException {
		Date date = null;

		if (d != null && !"".equals(d)) {
			// Locale.ENGLISH lets EEE and MMM match English day and month names on any device; GMT
			// is set as the formatter's time zone.
			SimpleDateFormat f = new SimpleDateFormat(sinaDateformat,
					Locale.ENGLISH);

			f.setTimeZone(TimeZone.getTimeZone("GMT"));
			date = f.parse(d);
		}

		return date;
	}
}
