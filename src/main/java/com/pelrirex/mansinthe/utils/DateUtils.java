/*
 * Converts server times, given as epoch seconds in strings, to milliseconds through toMillis, and
 * formats them with SimpleDateFormat in the default time zone and locale. Day comparisons all go
 * through startOfDay, which truncates a time to local midnight, so labels such as today, yesterday
 * or a weekday follow the device's calendar. Every helper builds its own SimpleDateFormat or
 * Calendar, so calls share no state. A seconds string must hold a number, optionally with spaces
 * around it; otherwise Long.parseLong throws NumberFormatException.
 */
package com.pelrirex.mansinthe.utils;

import android.content.Context;
import android.text.TextUtils;

import com.pelrirex.mansinthe.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date helpers. Server times are epoch seconds in a String; the long arguments are milliseconds.
 */
public class DateUtils {

    /**
     * One day in milliseconds, 86,400,000.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private static final String[] WEEK_DAYS = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
    /**
     * The index is the number of days from today, so the array length limits getRelativeDayName to
     * 0, 1 and 2.
     */
    private static final String[] RELATIVE_DAYS = {"今天", "明天", "后天"};

    public static String formatDate(String pattern, long millis) {
        // Builds a new format on each call because SimpleDateFormat is not thread-safe; the
        // default time zone applies.
        return new SimpleDateFormat(pattern).format(new Date(millis));
    }

    /**
     * "yyyy-MM-dd" of a time in seconds.
     */
    public static String formatDate(String seconds) {
        return formatDate("yyyy-MM-dd", toMillis(seconds));
    }

    /**
     * "HH:mm" of a time in seconds.
     */
    public static String formatTime(String seconds) {
        return formatDate("HH:mm", toMillis(seconds));
    }

    /**
     * Chat-list time of a time in seconds: the clock today, "昨天" plus the clock yesterday, else the
     * date and the clock.
     */
    public static String formatTime(Context context, String seconds) {
        long millis = toMillis(seconds);
        // Counts calendar days from the message to now, so a time on the previous calendar day
        // gives 1 even if it was under 24 hours ago.
        long days = daysBetween(millis, System.currentTimeMillis());
        if (days == 0) {
            return formatDate("HH:mm", millis);
        } else if (days == 1) {
            return context.getString(R.string.yesterday) + " " + formatDate("HH:mm", millis);
        }
        // Two or more days back, or any future day with a negative count, ends up here; the year
        // is shown only when it differs from the current one.
        return formatDate(isSameYear(millis, System.currentTimeMillis()) ? "MM-dd HH:mm" : "yyyy-MM-dd HH:mm", millis);
    }

    /**
     * Day label of the event timeline: "今天", "昨天", else the day of month followed by the month.
     */
    public static String formatRelativeDate(String seconds, Context context) {
        long millis = toMillis(seconds);
        // A future day gives a negative count and falls through to the date format.
        long days = daysBetween(millis, System.currentTimeMillis());
        if (days == 0) {
            return context.getString(R.string.today);
        } else if (days == 1) {
            return context.getString(R.string.yesterday);
        }
        // The day of month is padded to two digits and the month is not; for example, day 5 of
        // month 3 gives "05 3月".
        return formatDate("dd M月", millis);
    }

    /**
     * "今天", "明天" or "后天", else "".
     */
    public static String getRelativeDayName(Context context, long millis) {
        // The arguments run from now to millis, so future days count upward: tomorrow is 1 and
        // picks "明天", while past days are negative and give "".
        long days = daysBetween(System.currentTimeMillis(), millis);
        return days >= 0 && days < RELATIVE_DAYS.length ? RELATIVE_DAYS[(int) days] : "";
    }

    /**
     * The relative day name, or the weekday when there is none.
     */
    public static String getDateHint(Context context, long millis) {
        String name = getRelativeDayName(context, millis);
        // Falls back to the weekday for days more than two ahead or in the past.
        return TextUtils.isEmpty(name) ? getWeekDayName(context, millis) : name;
    }

    public static String getWeekDayName(Context context, long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting 1 maps it onto WEEK_DAYS.
        return WEEK_DAYS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }

    public static String getWeekDayName(Context context, String seconds) {
        return getWeekDayName(context, toMillis(seconds));
    }

    /**
     * Calendar days from the day of start to the day of end, e.g. the 3rd to the 5th gives 2.
     */
    public static long daysBetween(long start, long end) {
        // Rounding absorbs daylight-saving days of 23 or 25 hours; for example, a 23-hour gap
        // divided by DAY is about 0.96 and rounds to 1. The result is negative when end falls on
        // an earlier day.
        return Math.round((startOfDay(end) - startOfDay(start)) / (double) DAY);
    }

    public static long secondsBetween(String startSeconds, String endSeconds) {
        // Both values are trimmed seconds; the result is negative when end is earlier than start.
        return Long.parseLong(endSeconds.trim()) - Long.parseLong(startSeconds.trim());
    }

    public static boolean isSameDay(long first, long second) {
        // Compares local midnights, so 00:01 and 23:59 of the same day count as the same day.
        return startOfDay(first) == startOfDay(second);
    }

    public static boolean isAfterToday(long millis) {
        // True only for a strictly later calendar day; any time today gives false.
        return startOfDay(millis) > startOfDay(System.currentTimeMillis());
    }

    /**
     * Whether a cache entry made at createTime is younger than one day at now.
     */
    public static boolean isWithinInterval(long now, Long createTime) {
        // A null or future createTime counts as outside the interval, and so does an entry exactly
        // one day old, because the upper bound is strict.
        return createTime != null && now - createTime >= 0 && now - createTime < DAY;
    }

    /**
     * Whether an "HH:mm" time lies within range[0] to range[1], both ends included.
     */
    public static boolean isInTimeRange(String[] range, String time) {
        // Uses string comparison, which matches time order only for zero-padded "HH:mm"; for
        // example, "08:30" lies within "08:00" to "12:00". The range parts are trimmed but time is
        // not, and a range without exactly two parts gives false.
        return range.length == 2 && time.compareTo(range[0].trim()) >= 0 && time.compareTo(range[1].trim()) <= 0;
    }

    /**
     * "yyyyMMdd", so that days compare as strings.
     */
    public static String toDayKey(Date date) {
        return formatDate("yyyyMMdd", date.getTime());
    }

    /**
     * "yyyy-MM-dd" (or "yyyy-M-d") text to a Calendar.
     */
    public static Calendar toCalendar(String date) {
        // Starts at the current time, so a parse failure returns now rather than null.
        Calendar calendar = Calendar.getInstance();
        try {
            // The numeric fields accept one or two digits, so "yyyy-M-d" text parses as well.
            calendar.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return calendar;
    }

    /**
     * "MM-dd" of tomorrow, the default departure day.
     */
    public static String getDefaultDateText() throws ParseException {
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
        // Formatting and then reparsing drops the clock part, leaving today at local midnight.
        Date today = dayFormat.parse(dayFormat.format(new Date()));
        return formatDate("MM-dd", today.getTime() + DAY);
    }

    /**
     * Epoch seconds, as text, of the given day.
     */
    public static String getDate(String year, String month, String day) {
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes the clock fields, so the result is local midnight of that day.
        calendar.clear();
        // Calendar months start at 0, hence month - 1.
        calendar.set(Integer.parseInt(year), Integer.parseInt(month) - 1, Integer.parseInt(day));
        // Divided by 1000 to return seconds, matching the server format.
        return String.valueOf(calendar.getTimeInMillis() / 1000);
    }

    public static int getDayCountOfMonth(String year, String month) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(Integer.parseInt(year), Integer.parseInt(month) - 1, 1);
        // Example: month "2" of a leap year gives 29.
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * Flight time between two times in seconds, e.g. "2小时30分".
     */
    public static String formatDuration(String departSeconds, String arriveSeconds) {
        // Example: 9000 seconds apart is 150 minutes, shown as "2小时30分"; leftover seconds are
        // dropped.
        long minutes = secondsBetween(departSeconds, arriveSeconds) / 60;
        return (minutes / 60) + "小时" + (minutes % 60) + "分";
    }

    /**
     * The current time in seconds, as text.
     */
    public static String getTimeStamp() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    private static long toMillis(String seconds) {
        // Trimming allows surrounding spaces; null or non-numeric text throws.
        return Long.parseLong(seconds.trim()) * 1000;
    }

    private static long startOfDay(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        // HOUR_OF_DAY rather than HOUR, so afternoon times also drop to midnight.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    private static boolean isSameYear(long first, long second) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(first);
        // One Calendar is reused: the first year is read before the second time replaces it.
        int year = calendar.get(Calendar.YEAR);
        calendar.setTimeInMillis(second);
        return year == calendar.get(Calendar.YEAR);
    }
}
