package com.alroto.android.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Writes dates in ISO 8601 form, for example 2015-03-01T12:30:00Z or
 * 2015-03-01T07:30:00.250-05:00.
 */
public class ISO8601Util {

    private ISO8601Util() {
    }

    /**
     * @param date   the instant to write
     * @param millis true to add the milliseconds
     * @param tz     the zone the time is given in; a zero offset is written as "Z"
     */
    public static String format(Date date, boolean millis, TimeZone tz) {
        SimpleDateFormat format = new SimpleDateFormat(
                millis ? "yyyy-MM-dd'T'HH:mm:ss.SSS" : "yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        format.setTimeZone(tz);
        StringBuilder result = new StringBuilder(format.format(date));
        int offsetMinutes = tz.getOffset(date.getTime()) / 60000;
        if (offsetMinutes == 0) {
            result.append('Z');
        } else {
            int abs = Math.abs(offsetMinutes);
            result.append(offsetMinutes < 0 ? '-' : '+')
                    .append(String.format(Locale.US, "%02d:%02d", abs / 60, abs % 60));
        }
        return result.toString();
    }
}
