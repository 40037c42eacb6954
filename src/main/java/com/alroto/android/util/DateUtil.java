package com.alroto.android.util;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateUtil {
	private DateUtil() {
		// private constructor
	}

	/**
	 * Converts a calendar to a gmt string
     * @param calendar Calendar object which needs to be converted to GMT timezone
     * @return GMT timezone string representation of the given @param calendar object
     */
	public static String calendarToGMT(Calendar calendar) {
		// calendar must not be null. Only its instant is used, and its own time zone is ignored in
		// favour of GMT.
		Date date = calendar.getTime();
		return ISO8601Util.format(date, false, TimeZone.getTimeZone("GMT"));
	}
}
