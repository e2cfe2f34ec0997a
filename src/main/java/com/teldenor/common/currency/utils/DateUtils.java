package com.teldenor.common.currency.utils;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/**
 * Current time as a yyyyMMddHHmmss number, the form of the sale and show time columns and of the
 * create/update times of categories and specs.
 */
public class DateUtils {

    /**
     * DateTimeFormatter is immutable, so one shared instance is fine across threads.
     */
    private static final DateTimeFormatter YYYYMMDDHHMMSS = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");

    public static long getDateBYyyymmddhhMMss() {
        // Uses the default time zone. The fields run from year down to second, so larger numbers
        // are later times.
        return Long.parseLong(LocalDateTime.now().format(YYYYMMDDHHMMSS));
    }
}
