package com.teldenor.common.biz.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Conversions between epoch milliseconds, formatted date strings and yyyyMMddHHmmss numbers, in
 * the system time zone.
 */
public class LDateUtils {

    public static long getCurrentMoment() {
        return System.currentTimeMillis();
    }

    public static String getDateByMill(long ms, String pattern) {
        // A new SimpleDateFormat on every call, because instances are not thread-safe.
        return new SimpleDateFormat(pattern).format(new Date(ms));
    }

    public static String convertMillSecToStr(long ms, String pattern) {
        return getDateByMill(ms, pattern);
    }

    /**
     * Epoch milliseconds of the date, or 0 when it does not match the pattern.
     */
    public static long convertStrToMillSec(String date, String pattern) {
        Date d = getDateByStr(date, pattern);
        // 0 is also the epoch instant, so a failed parse and that instant look the same.
        return d == null ? 0L : d.getTime();
    }

    /**
     * The time formatted with a numeric pattern and read as a number, e.g. 20240101083000.
     */
    public static long convertMillSec(long ms, String pattern) {
        // Only all-digit patterns work; "yyyy-MM-dd" makes parseLong throw NumberFormatException.
        return Long.parseLong(getDateByMill(ms, pattern));
    }

    /**
     * The time workDays working days (Saturday and Sunday skipped) after from, in epoch
     * milliseconds; a null from counts as now.
     */
    public static long getWorkDateByDayDiff(Date from, Integer workDays) {
        Calendar c = Calendar.getInstance();
        // The time of day of from is kept; only the date moves forward.
        if (from != null) {
            c.setTime(from);
        }
        int days = workDays == null ? 0 : workDays;
        int added = 0;
        // Counting starts the day after from. From a Friday, 1 working day gives the Monday; 0 or
        // a negative count returns from unchanged.
        while (added < days) {
            c.add(Calendar.DAY_OF_MONTH, 1);
            int weekDay = c.get(Calendar.DAY_OF_WEEK);
            if (weekDay != Calendar.SATURDAY && weekDay != Calendar.SUNDAY) {
                added++;
            }
        }
        return c.getTimeInMillis();
    }

    /**
     * The parsed date, or null when the text is null or does not match the pattern.
     */
    public static Date getDateByStr(String date, String pattern) {
        if (date == null) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        // Strict parsing: day 30 of February is rejected instead of rolling into March.
        format.setLenient(false);
        try {
            // parse(String) may stop before the end, so trailing text after a match is still
            // accepted.
            return format.parse(date);
        } catch (ParseException e) {
            return null;
        }
    }
}
