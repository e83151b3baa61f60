/*
 * Static helpers for percentages, readable byte sizes and URL-encoded form parameters;
 * buildUrlParams encodes each value through encodeStr.
 */
package com.lorrilio.servo.base.comon.utils;

import com.lorrilio.framework.boot.utils.utils.StringUtil;
import com.lorrilio.framework.boot.utils.utils.tools.DoubleUtil;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class ServoUtils {

	/**
	 * 比率转百分数，保留两位小数：0.12345 -> 12.35
	 */
	public static Double percentFormat(double rate) {
		return DoubleUtil.precise(rate, 100, "*", 2);
	}

	/**
	 * 字节数转可读大小
	 */
	public static String formatBytes(long bytes) {
		return StringUtil.byteToSize(bytes);
	}

	/**
	 * URL编码（UTF-8）
	 */
	public static String encodeStr(String str) {
		// Null passes through as null; URLEncoder does form encoding, so a space becomes +.
		return null == str ? null : URLEncoder.encode(str, StandardCharsets.UTF_8);
	}

	/**
	 * 拼成表单参数 k1=v1&k2=v2，值做URL编码
	 */
	public static String buildUrlParams(Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		// Keys are written as given, in the map's iteration order, and null values are skipped:
		// {a=1, b=null, c=x y} gives a=1&c=x+y, and an empty map gives "".
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (null == e.getValue()) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append("&");
			}
			sb.append(e.getKey()).append("=").append(encodeStr(e.getValue()));
		}
		return sb.toString();
	}

}
