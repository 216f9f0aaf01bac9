package com.ixvezo.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateTimeUtil {

	private static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * The current date and time: a message's timestamp and an uploaded image's id.
	 */
	public static String getDateTime() {
		return new SimpleDateFormat(DATE_TIME_FORMAT, Locale.US).format(new Date());
	}
}
