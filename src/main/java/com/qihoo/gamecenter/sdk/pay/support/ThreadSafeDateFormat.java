/*
 * Gives each thread its own lazily created SimpleDateFormat with pattern yyyy-MM-dd HH:mm:ss,
 * since that class keeps mutable state and must not be shared across threads; formatDate and
 * parseDate both reuse it.
 */
package com.qihoo.gamecenter.sdk.pay.support;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ThreadSafeDateFormat {
	private static final String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";
	private static ThreadLocal<DateFormat> formatHolder = new ThreadLocal<>();

	public static DateFormat getDateFormat() {
		DateFormat format = formatHolder.get();
		// The first call on each thread creates and stores the instance; later calls reuse it.
		if (format == null) {
                    format = new SimpleDateFormat(DATE_PATTERN);
                    formatHolder.set(format);
		}
		return format;
	}

	public static String formatDate(Date date) throws ParseException {
		return getDateFormat().format(date);
	}

	public static Date parseDate(String strDate) throws ParseException {
		return getDateFormat().parse(strDate);
	}
}
