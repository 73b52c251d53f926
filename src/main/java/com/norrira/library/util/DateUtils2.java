/*
 * Formats the current time with shared DateFormat instances.
 */
package com.norrira.library.util;

import java.text.DateFormat;
import java.util.Date;

public class DateUtils2 {

    public static String currentDateString() {
        return getTime(DateFormats.dateFormat);
    }

    // the current time in the given format
    public static String getTime(DateFormat format) {
        // DateFormat is not thread-safe, and locking on the instance makes each formatting through
        // this method run alone.
        synchronized (format) {
            return format.format(new Date());
        }
    }

    public static long toMillis(Date date) {
        return date.getTime();
    }
}
