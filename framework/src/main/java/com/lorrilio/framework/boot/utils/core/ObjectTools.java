/*
 * Converts loosely typed values to int, falling back to a default.
 */
package com.lorrilio.framework.boot.utils.core;

/**
 * 对象值转换
 */
public class ObjectTools {

	/** 数字或数字文本（如 Gson 解析出的 1.0）转为 int，无法转换时返回 def */
	public static int getInt(Object value, int def) {
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		try {
			// Parsing as a double first lets text like "1.0" or "2.9" work, and the cast truncates
			// 2.9 to 2.
			return null == value ? def : (int) Double.parseDouble(value.toString().trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}
}
