/*
 * Turns a past Date into a short localized phrase, such as a count of minutes or days ago, taken
 * from the app's plural resources. getTimeAgo works in whole seconds, finds the gap from now and
 * tests the thresholds in ascending order, so the first bound the gap falls under picks the unit.
 */
package com.ixvitec.icare.app.util;

import android.content.Context;
import android.content.res.Resources;

import com.ixvitec.icare.app.R;

import java.util.Calendar;
import java.util.Date;

/**
 * 用于显示 time ago 的工具类
 * 
 */
public class FuzzyDateTimeFormatter {
    /**
     * Unit lengths in seconds; MONTHS is four weeks (28 days) and YEARS is twelve such months (336
     * days), so month and year counts come out slightly larger than calendar ones.
     */
    private static final int SECONDS = 1;
    private static final int MINUTES = 60;
    private static final int HOURS = 3600;
    private static final int DAYS = 86400;
    private static final int WEEKS = 604800;
    private static final int MONTHS = 2419200;
    private static final int YEARS = 29030400;

    public static String getTimeAgo(Context context, Date time) {
        // Milliseconds are dropped from both instants before the subtraction, so diff is a whole
        // number of seconds.
        int timestamp = (int) (time.getTime() / 1000);
        int now = (int) (Calendar.getInstance().getTimeInMillis() / 1000);
        int diff = now - timestamp;
        Resources resource = context.getResources();
        // A time in the future gives a negative gap and is shown the same as the present.
        if (diff < 0) {
            return resource.getString(R.string.fuzzydatetime__now);
        } else if (diff < SECONDS * 15) { // Show "Now" from 0 to 14 seconds.
            return resource.getString(R.string.fuzzydatetime__now);
        } else if (diff < MINUTES) { // Show n seconds from 15 to 59 seconds.
            // getQuantityString uses the count both to choose the plural form and as the format
            // argument, which is why each call passes it twice.
            return resource.getQuantityString(R.plurals.fuzzydatetime__seconds_ago,
                                              diff,
                                              diff);
        } else if (diff < HOURS) { // Show n minutes from 60 to 3599 seconds.
            // Integer division rounds down: a gap of 119 seconds shows as 1 minute, and 7200
            // seconds further down shows as 2 hours.
            return resource.getQuantityString(R.plurals.fuzzydatetime__minutes_ago,
                                              diff / MINUTES,
                                              diff / MINUTES);
        } else if (diff < DAYS) { // Show n hours from 3600 to 86399 seconds.
            return resource.getQuantityString(R.plurals.fuzzydatetime__hours_ago,
                                              diff / HOURS,
                                              diff / HOURS);
        } else if (diff < WEEKS) { // Show n days from 86400 to 604799 seconds.
            return resource.getQuantityString(R.plurals.fuzzydatetime__days_ago,
                                              diff / DAYS,
                                              diff / DAYS);
        } else if (diff < MONTHS) { // Show n weeks from 604800 to 2419199 seconds.
            return resource.getQuantityString(R.plurals.fuzzydatetime__weeks_ago,
                                              diff / WEEKS,
                                              diff / WEEKS);
        } else if (diff < YEARS) { // Show n months from 2419200 to 29030399 seconds.
            return resource.getQuantityString(R.plurals.fuzzydatetime__months_ago,
                                              diff / MONTHS,
                                              diff / MONTHS);
        } else {
            // Show n years after 29030400 seconds.
            return resource.getQuantityString(R.plurals.fuzzydatetime__years_ago,
                                              diff / YEARS,
                                              diff / YEARS);
        }
    }
}
