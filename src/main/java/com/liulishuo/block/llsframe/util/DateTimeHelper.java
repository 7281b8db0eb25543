/*
 * Static time helpers: one wraps a Date in a Calendar that uses the default time zone and locale,
 * and the other two read the current wall-clock time in milliseconds.
 */
package com.liulishuo.block.llsframe.util;

import java.util.Calendar;
import java.util.Date;

public class DateTimeHelper {

    public static Calendar toCalendar(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    /** Milliseconds since the epoch. */
    public static long now() {
        return System.currentTimeMillis();
    }

    /** Milliseconds since the epoch. */
    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }
}
