/*
 * Formats a Date with a pattern by handing the work to Format.
 */
package com.lorrilio.framework.boot.utils.utils.tools;

import java.util.Date;

/**
 * 日期工具
 */
public class DateUtil {

	public static String getDateString(Date date, String pattern) {
		return Format.format(pattern, date);
	}
}
