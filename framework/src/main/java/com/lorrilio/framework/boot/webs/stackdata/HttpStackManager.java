/*
 * Holds the current request and a per-request key/value map in thread-locals. HttpStackFilter
 * opens them with begin and clears them with end, both package-private. Readers outside a request
 * get null, and writes there are dropped.
 */
package com.lorrilio.framework.boot.webs.stackdata;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 当前请求线程的数据（由 HttpStackFilter 在请求开始时建立、结束时清除）
 */
public class HttpStackManager {

	private static final ThreadLocal<HttpServletRequest> REQUEST = new ThreadLocal<>();

	private static final ThreadLocal<Map<String, Object>> DATA = new ThreadLocal<>();

	static void begin(HttpServletRequest request) {
		REQUEST.set(request);
		// A new map per request, so values such as the logged-in user never cross requests.
		DATA.set(new HashMap<>());
	}

	static void end() {
		REQUEST.remove();
		DATA.remove();
	}

	public static HttpServletRequest getRequest() {
		return REQUEST.get();
	}

	@SuppressWarnings("unchecked")
	public static <T> T getData(String key) {
		Map<String, Object> map = DATA.get();
		// Null outside a request; the cast to T is unchecked and fails only where the caller uses
		// the value.
		return null == map ? null : (T) map.get(key);
	}

	/**
	 * 请求线程外调用不保存
	 */
	public static void putData(String key, Object value) {
		Map<String, Object> map = DATA.get();
		if (null != map) {
			map.put(key, value);
		}
	}
}
