package com.company.schoolsv.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Display forms of the server's "yyyy-MM-dd HH:mm:ss" times.
 */
public class DateUtils {
    private static final String FULL = "yyyy-MM-dd HH:mm:ss";
    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    /**
     * Time relative to now: "刚刚" under a minute (or in the future), "N分钟前", "N小时前", "N天前"
     * under 30 days, then "MM-dd" in this year and "yyyy-MM-dd" before. Unparseable text is returned as is.
     */
    public static String convert_before(String time) {
        if (TextUtils.isEmpty(time)) {
            return "";
        }
        Date date = parse(time, FULL);
        if (date == null) {
            return time;
        }
        long diff = System.currentTimeMillis() - date.getTime();
        if (diff < MINUTE) {
            return "刚刚";
        } else if (diff < HOUR) {
            return diff / MINUTE + "分钟前";
        } else if (diff < DAY) {
            return diff / HOUR + "小时前";
        } else if (diff < 30 * DAY) {
            return diff / DAY + "天前";
        }
        return format(date, isThisYear(date) ? "MM-dd" : "yyyy-MM-dd");
    }

    /**
     * A day "yyyy-MM-dd" as "今天", "昨天", "MM月dd日" in this year or "yyyy年MM月dd日" before.
     * Unparseable text is returned as is.
     */
    public static String convert_before2(String day) {
        if (TextUtils.isEmpty(day)) {
            return "";
        }
        Date date = parse(day, "yyyy-MM-dd");
        if (date == null) {
            return day;
        }
        Calendar today = Calendar.getInstance();
        String todayText = format(today.getTime(), "yyyy-MM-dd");
        today.add(Calendar.DAY_OF_MONTH, -1);
        String dayText = format(date, "yyyy-MM-dd");
        if (dayText.equals(todayText)) {
            return "今天";
        } else if (dayText.equals(format(today.getTime(), "yyyy-MM-dd"))) {
            return "昨天";
        }
        return format(date, isThisYear(date) ? "MM月dd日" : "yyyy年MM月dd日");
    }

    /** Milliseconds since the epoch, as text, to "yyyy-MM-dd HH:mm:ss"; "" if not a number. */
    public static String parseTime(String millis) {
        try {
            return format(new Date(Long.parseLong(millis.trim())), FULL);
        } catch (NumberFormatException | NullPointerException e) {
            return "";
        }
    }

    private static Date parse(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(text.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    private static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    private static boolean isThisYear(Date date) {
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        c.setTime(date);
        return c.get(Calendar.YEAR) == year;
    }
}
