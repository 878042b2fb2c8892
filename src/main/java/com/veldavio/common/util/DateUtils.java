/*
 * Formats and parses dates for display. Durations in seconds become clock strings, and dates
 * become relative Chinese labels such as 刚刚, N分钟前, 今天 or 昨天. String and Date conversions use
 * either a fresh SimpleDateFormat per call or one of two per-thread formatters. In formatRelative,
 * computeDiff finds the largest calendar field in which now is ahead of the date, and a switch
 * picks a label from that field and the raw millisecond gap. Instance methods are reached through
 * getInstance; the static helpers need no instance.
 */
package com.veldavio.common.util;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 基于SimpleDateFormat的封装，解决了线程安全隐患,将时间变成今天、昨天等,
 */
public class DateUtils {

    private static final long MS_PER_SECOND = 1000;
    private static final long MS_PER_MINUTE = 60000;  // (60 * 1000)
    private static final long MS_PER_HOUR = 3600000;  // (60 * 60 * 1000)
    private static final long MS_PER_DAY = 86400000;  // (24 * 60 * 60 * 1000)
    private static final long MS_PER_WEEK = 604800000;  // (7 * 24 * 60 * 60 * 1000)


    private static DateUtils instance = null;  // 本类的单例

    private final String TAG = DateUtils.class.getSimpleName();  // log标签

    private DateUtils() {
    }

    /**
     * Creates the object on the first call and returns that same object afterwards.
     */
    public static DateUtils getInstance() {
        if (instance == null) {
            instance = new DateUtils();
        }
        return instance;
    }


    /**
     * 格式化音频、视频的时间长度（Duration）
     *
     * @param seconds 将要转换的时间长度（秒）
     * @return 返回结果：如：00:01, 00:59,01:00,01:10,10:00
     */
    public static String formatDuration(long seconds) {
        String result = "00:00";
        long hour, minute, second;

        // Output is zero-padded to two digits per part: MM:SS-style below an hour and HH:MM:SS
        // from an hour up. Hours past 99 just grow wider. For 125 the middle branch gives minute 2
        // and second 5, so the result is 02:05.
        if (seconds < 60) {
            result = "00:" + (seconds < 10 ? "0" + seconds : "" + seconds);
        } else if (seconds < 60 * 60) {
            minute = seconds / 60;
            second = seconds % 60;
            result = (minute < 10 ? "0" + minute : "" + minute) + ":" + (second < 10 ? "0" + second : "" + second);
        } else if (seconds >= 60 * 60) {
            hour = seconds / 3600;
            // minute first holds the seconds left after whole hours and is then split. For 3725,
            // hour is 1 and the remainder 125 gives second 5 and minute 2, so the result is
            // 01:02:05. A remainder of zero, as for 3600, yields 01:00:00.
            minute = seconds - hour * 3600;
            if (minute > 0) {
                second = minute % 60;
                minute = minute / 60;
            } else {
                minute = 0L;
                second = 0L;
            }
            result = (hour < 10 ? "0" + hour : "" + hour) + ":" + (minute < 10 ? "0" + minute : "" + minute) + ":" + (second < 10 ? "0" + second : "" + second);
        }

        return result;
    }

    /**
     * 时间是否是今天
     *
     * @param day 时间
     * @return boolean
     */
    public boolean isToday(String day) {
        // Only a leading yyyy-MM-dd is parsed, so any time part after it is ignored. Both dates
        // are then rendered with the per-thread day format and compared as strings, which compares
        // calendar days in the default time zone. Unparseable or null input gives false.
        Date date = parseDate(day, "yyyy-MM-dd");
        Date today = new Date();
        return date != null && dateFormat.get().format(today).equals(dateFormat.get().format(date));
    }

    /**
     * 将String转化为Date
     *
     * @param date   时间（字符串）
     * @param format 日期格式
     * @return 返回Date
     */
    public Date parseDate(String date, String format) {
        Date result = null;
        try {
            if (date != null) {
                // A pattern that createFormat rejects comes back as null, so this call throws and
                // is caught below. Either that or a parse failure is logged, and null is returned.
                result = createFormat(format).parse(date);
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        return result;
    }


    /**
     * Re-renders oldDate from oldFormat to newFormat. If either pattern is invalid or the text
     * does not parse, the original string is returned unchanged.
     */
    public static String convertDateString(String oldFormat, String newFormat, String oldDate) {
        String result = oldDate;
        SimpleDateFormat targetFormat = createFormat(newFormat);
        SimpleDateFormat sourceFormat = createFormat(oldFormat);

        if (targetFormat != null && sourceFormat != null) {
            try {
                result = targetFormat.format(sourceFormat.parse(oldDate));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 创建日期时间格式
     *
     * @param format 格式化的样式
     * @return 返回 SimpleDateFormat对像
     */
    private static SimpleDateFormat createFormat(String format) {
        // Builds a fresh formatter per call, so callers never share one across threads. An invalid
        // or null pattern makes the constructor throw, and the method then returns null.
        SimpleDateFormat result = null;
        try {
            result = new SimpleDateFormat(format);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * 将时间转化为String
     *
     * @param date   时间
     * @param format 日期格式
     * @return 返回String类型
     */
    public String formatDate(Date date, String format) {
        // A null date and an invalid pattern both end as null; the pattern case goes through the
        // exception from calling format on a null formatter.
        String result = null;
        try {
            if (date != null) {
                result = createFormat(format).format(date);
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * SimpleDateFormat keeps mutable state while parsing, so each thread gets its own yyyy-MM-dd
     * instance on its first get.
     */
    private static final ThreadLocal<SimpleDateFormat> dateFormat = new ThreadLocal<SimpleDateFormat>() {
        protected SimpleDateFormat initialValue() {
            return newDateFormat();
        }

        protected SimpleDateFormat newDateFormat() {
            return new SimpleDateFormat("yyyy-MM-dd");
        }
    };


    private static final ThreadLocal<SimpleDateFormat> dateTimeFormat = new ThreadLocal<SimpleDateFormat>() {
        protected SimpleDateFormat initialValue() {
            return newDateTimeFormat();
        }

        protected SimpleDateFormat newDateTimeFormat() {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        }
    };

    public static Date parseDateTime(String string) {
        try {
            // Returns null when the text cannot be read as yyyy-MM-dd HH:mm:ss.
            return dateTimeFormat.get().parse(string);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * 获取相对的时间
     *
     * @param date 时间
     * @param now  现在
     * @return 相对时间描述，如：刚刚、5分钟前、今天、昨天
     */
    public String formatRelative(Date date, Date now) {
        String result = null;
        try {
            // diff compares calendar fields, while delta is the exact gap in milliseconds. Both
            // are needed because a one-hour step in the field can be far less than an hour of real
            // time.
            DateDiff diff = computeDiff(date, now);
            long delta = now.getTime() - date.getTime();
            // A date after now never reaches the relative labels and is shown as month, day and
            // time.
            if (delta < 0) {
                result = getInstance().formatDate(date, "MM月dd日 HH:mm");
                return result;
            }

            switch (diff.unit) {
                // Any step in the year counts, even from late in one year to early the next. Only
                // a step of more than one year adds the year to the output.
                case Calendar.YEAR: {
                    if (diff.amount <= 1) {
                        result = getInstance().formatDate(date, "MM月dd日 HH:mm");
                        break;
                    } else {
                        result = getInstance().formatDate(date, "yyyy年MM月dd日 HH:mm");
                        break;
                    }
                }
                case Calendar.MONTH: {
                    if (diff.amount <= 1) {
                        result = getInstance().formatDate(date, "MM月dd日 HH:mm");
                        break;
                    } else {
                        result = getInstance().formatDate(date, "MM月dd日 HH:mm");
                        break;
                    }
                }
                // computeDiff picks this unit only when amount is at least 1, so one of the two
                // branches always breaks and nothing falls through to HOUR.
                case Calendar.DAY_OF_MONTH: {
                    if (diff.amount >= 2) {
                        result = getInstance().formatDate(date, "MM月dd日 HH:mm");
                        break;
                    } else {
                        if (diff.amount >= 1) {
                            result = "昨天" + getInstance().formatDate(date, "HH:mm");
                            break;
                        }
                    }
                }
                // The hour field grew, so both times fall on the same day. With a step of exactly
                // 1, the real gap decides: 10:50 to 11:20 gives delta 30 minutes and the label
                // 30分钟前. A gap of an hour or more shows 今天 with the clock time.
                case Calendar.HOUR: {
                    if (diff.amount > 1) {
                        result = "今天" + getInstance().formatDate(date, "HH:mm");
                        break;
                    }
                    if (delta < MS_PER_HOUR) {
                        Log.e(TAG, "announce.delta()" + delta);
                        long minutes = toMinutes(delta);
                        Log.e(TAG, "announce.minutes()" + minutes);
                        result = minutes + "分钟前";
                        break;
                    }
                    result = "今天" + getInstance().formatDate(date, "HH:mm");
                    break;


                }
                // A one-minute step falls through to default. So does unit 0, which stays when no
                // field grew and matches no case, so both land on 刚刚.
                case Calendar.MINUTE: {
                    if (diff.amount > 1) {
                        Log.e(TAG, "announce.space()" + diff.amount);
                        result = diff.amount + "分钟前";
                        break;
                    }
                }
                default: {
                    result = "刚刚";
                    break;
                }
            }
        } catch (Exception e) {
            // A null date or now throws above and lands here; formatDate then returns null for a
            // null date.
            result = formatDate(date, "yyyy-MM-dd HH:mm");
        }
        return result;
    }


    private static class DateDiff {
        int unit;
        int amount;
    }

    /**
     * 计算date和now的差距给diff
     *
     * @param date 日期
     * @param now  另一个时间
     * @return 返回date: now 之间的差距;如：相差天数
     */
    private static DateDiff computeDiff(Date date, Date now) {
        Calendar startTime = Calendar.getInstance();
        startTime.setTime(date);
        Calendar endTime = Calendar.getInstance();
        endTime.setTime(now);

        DateDiff diff = new DateDiff();
        // Fields are compared from year down to minute, and the first one in which now is ahead
        // wins. Smaller fields are checked only when the larger one is equal or behind, and
        // seconds are ignored. HOUR_OF_DAY is measured but stored as Calendar.HOUR, the constant
        // formatRelative switches on.
        diff.amount = endTime.get(Calendar.YEAR) - startTime.get(Calendar.YEAR);

        if (diff.amount > 0) {
            diff.unit = Calendar.YEAR;
        } else {
            diff.amount = endTime.get(Calendar.MONTH) - startTime.get(Calendar.MONTH);
            if (diff.amount > 0) {
                diff.unit = Calendar.MONTH;
            } else {
                diff.amount = endTime.get(Calendar.DAY_OF_MONTH) - startTime.get(Calendar.DAY_OF_MONTH);
                if (diff.amount > 0) {
                    diff.unit = Calendar.DAY_OF_MONTH;
                } else {
                    diff.amount = endTime.get(Calendar.HOUR_OF_DAY) - startTime.get(Calendar.HOUR_OF_DAY);
                    if (diff.amount > 0) {
                        diff.unit = Calendar.HOUR;
                    } else {
                        diff.amount = endTime.get(Calendar.MINUTE) - startTime.get(Calendar.MINUTE);
                        if (diff.amount > 0) {
                            diff.unit = Calendar.MINUTE;
                        }
                    }
                }
            }
        }

        return diff;
    }

    /**
     * 转化为秒
     *
     * @param duration 时间
     * @return 秒 : seconds
     */
    private static long toSeconds(long duration) {
        // Integer division drops the remainder, so 1999 ms is 1 second; each coarser conversion
        // builds on this and truncates again.
        return duration / MS_PER_SECOND;
    }

    /**
     * 转化为分钟
     *
     * @param duration 时间
     * @return 分钟 : minute
     */
    private static long toMinutes(long duration) {
        return toSeconds(duration) / 60;
    }

    /**
     * 转化为小时
     *
     * @param duration 时间
     * @return 小时 : hour
     */
    private static long toHours(long duration) {
        return toMinutes(duration) / 60;
    }

    /**
     * 转化为天
     *
     * @param duration 时间
     * @return 天 : days
     */
    private static long toDays(long duration) {
        return toHours(duration) / 24;
    }

    /**
     * 转化为月
     *
     * @param duration 时间
     * @return 月 : months
     */
    private static long toMonths(long duration) {
        // Treats every month as 30 days, so 59 days gives 1.
        return toDays(duration) / 30;
    }

    /**
     * 转化为年
     *
     * @param duration 时间
     * @return 年 : years
     */
    private static long toYears(long duration) {
        return toMonths(duration) / 365;
    }

    /**
     * 获取相差天数
     *
     * @param startDate 开始时间
     * @param endDate   另一时间
     * @return 相差天数 : amount
     */
    public int daysBetween(Date startDate, Date endDate) {
        Calendar sDate = Calendar.getInstance();
        sDate.setTime(startDate);
        // Both ends are moved to midnight in the default time zone, so the result counts
        // calendar-day boundaries. From 23:00 to 01:00 the next day gives 1, and an end before the
        // start gives a negative count.
        sDate.set(sDate.get(Calendar.YEAR), sDate.get(Calendar.MONTH),
                sDate.get(Calendar.DATE), 0, 0, 0);
        sDate.set(Calendar.MILLISECOND, 0);
        Calendar eDate = Calendar.getInstance();
        eDate.setTime(endDate);
        eDate.set(eDate.get(Calendar.YEAR), eDate.get(Calendar.MONTH),
                eDate.get(Calendar.DATE), 0, 0, 0);
        eDate.set(Calendar.MILLISECOND, 0);
        Date parsedEndDate = eDate.getTime();
        Date parsedStartDate = sDate.getTime();
        return (int) ((parsedEndDate.getTime() - parsedStartDate.getTime()) / MS_PER_DAY);
    }

    /**
     * 获取距离现在的秒数
     *
     * @param date 日期
     * @return 秒数
     */
    public int secondsSince(Date date) {
        Date now = new Date();
        long millis = now.getTime() - date.getTime();
        // Truncated toward zero; a date in the future gives a negative value.
        return (int) (millis / MS_PER_SECOND);
    }

    // 获取距离现在的小时数
    public float hoursUntil(Date date) {
        Date now = new Date();
        long difference = date.getTime() - now.getTime();
        // The first two divisions are on longs and truncate to whole minutes before the floating
        // divide. For 90 minutes 30 seconds ahead: 5430 s, then 90 min, then 1.5. Past dates give
        // negative hours.
        return (float) (difference / MS_PER_SECOND / 60 / 60.0);
    }


}
