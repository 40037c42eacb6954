/*
 * Converts between timestamp strings and Date, and title-cases words. Parsing reads the
 * T-separated form as UTC and records the device default timezone. dateToString then prints in
 * that recorded zone, so until stringToDate has run once it uses the formatter's own default.
 */
package com.lormevio.d3.coresdk.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class CommonUtils {

    private static TimeZone app_timezone = null;
    protected static final SimpleDateFormat from_format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    protected static final SimpleDateFormat get_format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Returns null when the text cannot be parsed.
     */
    public static Date stringToDate(String aDate){
        Date date = null;
        try {
            // to get everything correctly assume is base timezone of date is GMT
            // and later format for app_timezone or default TimeZone
            app_timezone = TimeZone.getDefault();
            from_format.setTimeZone(TimeZone.getTimeZone("UTC"));
            date = from_format.parse(aDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    public static String dateToString(Date date){

        if(app_timezone != null)
            get_format.setTimeZone(app_timezone);
        return get_format.format(date);
    }

    /**
     * Splits on single spaces and skips empty pieces; "hello  WORLD" gives "Hello World", and null
     * comes back as null.
     */
    public static String toTitleCase(String string) {
        if (string != null) {
            String[] words = string.split(" ");
            String superSeparator = "";
            StringBuilder sb = new StringBuilder();
            for (String word : words) {
                if (word.length() > 0) {
                    sb.append(superSeparator).append(Character.toUpperCase(word.charAt(0)))
                            .append(word.substring(1).toLowerCase());
                }
                // Set after every piece, empty or not, so a word follows a space unless it is the
                // very first piece; " abc" thus keeps its leading space.
                superSeparator = " ";
            }
            string = sb.toString();
        }
        return string;
    }

}
