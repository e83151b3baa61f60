/*
 * Extends commons-lang3 StringUtils, so all of its static methods are reachable through this
 * class. It adds blank checks, a shared Gson, list and string conversion, MD5, id generators,
 * version comparison and byte-size formatting. Several helpers are renames of StringUtils methods
 * such as left, leftPad and join.
 */
package com.lorrilio.framework.boot.utils.utils;

import com.google.gson.Gson;
import com.lorrilio.framework.boot.utils.exception.BaseException;

import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.lang3.RandomStringUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.helpers.MessageFormatter;
import org.springframework.util.DigestUtils;
import org.springframework.web.util.HtmlUtils;

/**
 * 字符串工具：commons-lang3 StringUtils 加上项目自己的判断、JSON、编号等方法
 */
public class StringUtil extends StringUtils {

	/**
	 * This one Gson instance is reused by every JSON helper and is also returned by buildFromGson.
	 */
	private static final Gson GSON = new Gson();

	private static final AtomicLong NUMBER_GUID = new AtomicLong();

	private static final String[] SIZE_UNITS = { "B", "KB", "MB", "GB", "TB" };

	/** 共用的 Gson 实例 */
	public static Gson buildFromGson() {
		return GSON;
	}

	public static String toJson(Object obj) {
		return GSON.toJson(obj);
	}

	public static <T> T fromJson(String json, Class<T> clazz) {
		return GSON.fromJson(json, clazz);
	}

	/** null 或空白 */
	public static boolean isNull(String str) {
		return isBlank(str);
	}

	public static boolean isNull(Object obj) {
		// Any object counts as null when its toString is blank, so an empty list, whose toString
		// is "[]", is not null.
		return null == obj || isBlank(obj.toString());
	}

	public static boolean isNotNull(String str) {
		return !isNull(str);
	}

	/** 任一参数为 null 或空白即为 true */
	public static boolean isBlankOne(Object... objs) {
		for (Object o : objs) {
			// Stops at the first null or blank argument, and no arguments at all gives false.
			if (isNull(o)) return true;
		}
		return false;
	}

	public static boolean isCollNull(Collection<?> coll) {
		return null == coll || coll.isEmpty();
	}

	public static boolean isCollNull(Map<?, ?> map) {
		return null == map || map.isEmpty();
	}

	public static boolean isCollNotNull(Collection<?> coll) {
		return !isCollNull(coll);
	}

	public static boolean isCollNotNull(Map<?, ?> map) {
		return !isCollNull(map);
	}

	/** 整数或小数，可带负号 */
	public static boolean isNumber(String str) {
		// Accepts "-12" and "3.5" but rejects "+1", ".5", "1." and exponents.
		return null != str && str.matches("-?\\d+(\\.\\d+)?");
	}

	/** 值为空时抛出 BaseException(message) */
	public static void checkInput(String value, String message) {
		if (isNull(value)) {
			throw new BaseException(message);
		}
	}

	public static Object ifNull(Object value, Object def) {
		return null == value ? def : value;
	}

	/** 截取到最多 len 个字符 */
	public static String cut(String str, int len) {
		return left(str, len);
	}

	public static String fillLeft(String str, char c, int len) {
		return leftPad(str, len, c);
	}

	public static String filRight(String str, char c, int len) {
		return rightPad(str, len, c);
	}

	/** 按顺序用 args 填充 "{}" 占位符 */
	public static String replace(String msg, Object... args) {
		return MessageFormatter.arrayFormat(msg, args).getMessage();
	}

	/** 把模板中的 {tagName} 全部换成 value */
	public static String replaceTagName(String template, String tagName, String value) {
		// Resolves to StringUtils.replace(text, search, replacement) rather than the varargs
		// formatter above, since Java picks the non-varargs overload first. For example, "Hi
		// {name}" with name "Bo" gives "Hi Bo".
		return replace(template, "{" + tagName + "}", value);
	}

	/** HTML 实体还原为普通字符，如 &amp;amp; 变为 & */
	public static String replaceHtmlToStr(String str) {
		return null == str ? null : HtmlUtils.htmlUnescape(str);
	}

	/** 逗号分隔，去掉各项首尾空白，丢弃空项 */
	public static List<String> strToList(String str) {
		List<String> list = new ArrayList<>();
		// Splitting keeps empty tokens, so "a,,b " gives [a, , b ]. This loop drops the blank item
		// and trims the rest, leaving [a, b].
		for (String s : strToList(str, ",")) {
			if (isNotBlank(s)) list.add(s.trim());
		}
		return list;
	}

	/** 按 separator 原样拆分（保留空项），结果可修改 */
	public static List<String> strToList(String str, String separator) {
		if (isEmpty(str)) return new ArrayList<>();
		// Wrapping the array in an ArrayList makes the result growable. Null or empty input gives
		// an empty list rather than [""].
		return new ArrayList<>(Arrays.asList(splitByWholeSeparatorPreserveAllTokens(str, separator)));
	}

	public static String listToStr(List<String> list) {
		return join(list, ",");
	}

	/** 32 位小写十六进制 MD5（UTF-8） */
	public static String getMd5(String str) {
		// UTF-8 bytes give the same digest on every platform, and null input throws
		// NullPointerException.
		return DigestUtils.md5DigestAsHex(str.getBytes(StandardCharsets.UTF_8));
	}

	/** 32 位十六进制随机 id */
	public static String GUID() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	/** 递增的数字 id：毫秒时间 * 1000 起步 */
	public static Long numberGUID() {
		// Ids start at the current millisecond times 1000 and rise by 1 per call. If more than
		// 1000 are taken in one millisecond, the counter runs ahead of the clock instead of
		// repeating a value.
		long base = System.currentTimeMillis() * 1000;
		return NUMBER_GUID.updateAndGet(v -> Math.max(v + 1, base));
	}

	/** len 个随机字母数字 */
	public static String getRand(int len) {
		return RandomStringUtils.randomAlphanumeric(len);
	}

	/**
	 * 版本号转为可比较的数：最多 4 段，每段 0-9999，如 "1.0.10" 为 1000000000010，大于 "1.0.9"
	 */
	public static long getVersionNumber(String version) {
		String[] parts = split(version.trim(), '.');
		long n = 0;
		for (int i = 0; i < 4; i++) {
			// Four rounds of n * 10000 plus the part, with missing parts taken as 0, so "1.0.10"
			// goes 1, 10000, 100000010, 1000000100000. Parts beyond the fourth are ignored, and a
			// non-numeric part throws NumberFormatException.
			n = n * 10000 + (i < parts.length ? Long.parseLong(parts[i].trim()) : 0);
		}
		return n;
	}

	/** 字节数转为 "1.5MB" 形式 */
	public static String byteToSize(long size) {
		double v = size;
		int i = 0;
		// Divides by 1024 until the value is below 1024 or the unit reaches TB. For example,
		// 1572864 becomes 1.5 after two steps and gives "1.5MB", and 1024 gives "1KB".
		while (v >= 1024 && i < SIZE_UNITS.length - 1) {
			v /= 1024;
			i++;
		}
		return new DecimalFormat("0.##").format(v) + SIZE_UNITS[i];
	}
}
