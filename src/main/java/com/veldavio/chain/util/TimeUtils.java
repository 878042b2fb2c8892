/*
 * Wraps DateUtils for the server's yyyy-MM-dd HH:mm:ss timestamps, covering three tasks:
 * reformatting to another pattern, parsing to epoch milliseconds, and naming the weekday of a
 * date.
 */
package com.veldavio.chain.util;

import com.veldavio.common.util.DateUtils;

import java.util.Calendar;
import java.util.Date;

/**
 * 服务端时间字符串(yyyy-MM-dd HH:mm:ss)的格式化与解析
 */
public class TimeUtils {

	private static final String SERVER_PATTERN = "yyyy-MM-dd HH:mm:ss";

	private static final String[] WEEK_DAYS = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

	/**
	 * 把服务端时间按pattern重新格式化，如("2018-05-02 08:30:00", "HH:mm:ss") → "08:30:00"；
	 * 无法解析时原样返回
	 */
	public static String formatTime(String time, String pattern) {
		return DateUtils.convertDateString(SERVER_PATTERN, pattern, time);
	}

	/**
	 * 按pattern解析时间，返回毫秒；pattern之后多余的部分被忽略，无法解析时返回0
	 */
	public static long parseTime(String time, String pattern) {
		Date date = DateUtils.getInstance().parseDate(time, pattern);
		return date == null ? 0 : date.getTime();
	}

	/**
	 * yyyy-MM-dd日期是星期几，如"星期一"；无法解析时返回空串
	 */
	public static String getWeek(String date) {
		Date day = DateUtils.getInstance().parseDate(date, "yyyy-MM-dd");
		if (day == null) {
			return "";
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(day);
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one indexes
		// WEEK_DAYS, which starts at Sunday; the day is taken in the device's default time zone.
		return WEEK_DAYS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
	}

	/**
	 * 当前时间毫秒
	 */
	public static long currentTime() {
		return System.currentTimeMillis();
	}
}
