package com.teldenor.common.currency.utils;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/**
 * Current time as a yyyyMMddHHmmss number, the form of the create/update and sale time columns.
 */
public class DateUtils {

    private static final DateTimeFormatter YYYYMMDDHHMMSS = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");

    public static long getDateBYyyymmddhhMMss() {
        return Long.parseLong(LocalDateTime.now().format(YYYYMMDDHHMMSS));
    }
}
