/*
 * Number checks that tolerate null, and string-to-integer parsing that treats blank text through
 * StringUtil.isNull.
 */
package com.lorrilio.framework.boot.utils.core;

import com.lorrilio.framework.boot.utils.utils.StringUtil;

/**
 * 数字判断与转换
 */
public class NumberTools {

	/** null 也算 0 */
	public static boolean isZero(Number n) {
		// The value is compared as a double, so 0, 0L and 0.0 all count as zero.
		return null == n || n.doubleValue() == 0;
	}

	public static boolean isNotZero(Number n) {
		return !isZero(n);
	}

	/** 空值返回 null */
	public static Integer toInteger(String str) {
		// Blank strings give null, but non-numeric text such as "1.5" still throws
		// NumberFormatException.
		return StringUtil.isNull(str) ? null : Integer.valueOf(str.trim());
	}

	/** 空值或非数字返回 def */
	public static int toInteger(String str, int def) {
		try {
			return StringUtil.isNull(str) ? def : Integer.parseInt(str.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}
}
