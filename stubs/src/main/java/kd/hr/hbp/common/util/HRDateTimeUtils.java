/*
 * Stand-in for the HR platform's date utilities: conversion, formatting, prefix parsing and the
 * whole months between two dates, all in the system time zone.
 */
package kd.hr.hbp.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Date;

public class HRDateTimeUtils {

    private HRDateTimeUtils() {
    }

    public static Date localDateTime2Date(LocalDateTime dateTime) {
        return Date.from(dateTime.atZone(ZoneId.systemDefault()).toInstant());
    }

    /** The difference from start to end; unit "m" gives whole months (the only unit supported). */
    public static long dateDiff(String unit, Date start, Date end) {
        if (!"m".equals(unit)) {
            throw new IllegalArgumentException("unsupported date unit " + unit);
        }
        return ChronoUnit.MONTHS.between(toLocal(start), toLocal(end));
    }

    /** Parses the leading part of the text that matches the pattern; trailing text is ignored. */
    public static Date parseDate(String text, String pattern) throws ParseException {
        return new SimpleDateFormat(pattern).parse(text);
    }

    public static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }

    private static LocalDateTime toLocal(Date date) {
        return LocalDateTime.ofInstant(date.toInstant(), ZoneId.systemDefault());
    }
}
