/*
 * Converts between text and dates or numbers, and adds days to a date or cuts off its time of day.
 * format chooses SimpleDateFormat for a Date and DecimalFormat for anything else. Parsing failures
 * become BaseException, and the date arithmetic is delegated to commons-lang DateUtils.
 */
package com.lorrilio.framework.boot.utils.utils.tools;

import com.lorrilio.framework.boot.utils.exception.BaseException;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang3.time.DateUtils;

/**
 * 日期与数字格式化
 */
public class Format {

	/** 日期用 SimpleDateFormat，数字用 DecimalFormat；null 返回 null */
	public static String format(String pattern, Object value) {
		if (null == value) return null;
		if (value instanceof Date) {
			// A new formatter per call, because SimpleDateFormat keeps mutable state and is not
			// thread-safe.
			return new SimpleDateFormat(pattern).format(value);
		}
		// DecimalFormat.format throws IllegalArgumentException for a value that is not a Number.
		return new DecimalFormat(pattern).format(value);
	}

	/** 当前时间按 pattern 格式化 */
	public static String datetime(String pattern) {
		return format(pattern, new Date());
	}

	/** yyyy-MM-dd */
	public static Date str2date(String str) {
		return str2date(str, "yyyy-MM-dd");
	}

	public static Date str2date(String str, String pattern) {
		try {
			// parse reads from the start of the string and ignores trailing text, so
			// "2024-01-05xyz" still parses with "yyyy-MM-dd".
			return new SimpleDateFormat(pattern).parse(str);
		} catch (ParseException e) {
			throw new BaseException("日期[" + str + "]格式错误，应为" + pattern, e);
		}
	}

	public static Date dateAdd(Date date, int days) {
		return DateUtils.addDays(date, days);
	}

	/** 去掉时间部分（当天 0 点） */
	public static Date trimTimeFromDate(Date date) {
		// Truncating at DAY_OF_MONTH zeroes the hours, minutes, seconds and milliseconds in the
		// default time zone.
		return DateUtils.truncate(date, Calendar.DAY_OF_MONTH);
	}
}
