/*
 * Request helpers: the client IP as seen through proxy headers, whether a request came through a
 * proxy, and the process working directory.
 */
package com.lorrilio.framework.boot.webs.utils;

import com.lorrilio.framework.boot.webs.stackdata.HttpStackManager;

import javax.servlet.http.HttpServletRequest;

/**
 * 请求相关工具
 */
public class HttpUtils {

	/** 代理转发时带上的客户端地址头 */
	private static final String[] PROXY_HEADERS = { "x-forwarded-for", "x-real-ip", "proxy-client-ip",
			"wl-proxy-client-ip" };

	/**
	 * 当前请求的客户端 IP（经代理时取转发头中的第一个地址）
	 */
	public static String getIpAddr() {
		HttpServletRequest request = HttpStackManager.getRequest();
		if (null == request) {
			return null;
		}
		for (String h : PROXY_HEADERS) {
			String ip = getHeader(request, h);
			if (null != ip) {
				return ip.split(",")[0].trim();
			}
		}
		// With no usable proxy header, the socket peer address is used.
		return request.getRemoteAddr();
	}

	/**
	 * 请求是否经过 NGINX 等代理转发
	 */
	public static boolean isRequestFromNginx(HttpServletRequest request) {
		if (null != getHeader(request, "x-forwarded-host")) {
			return true;
		}
		for (String h : PROXY_HEADERS) {
			if (null != getHeader(request, h)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 程序运行目录
	 */
	public static String getWebAppRealPath() {
		// The JVM's working directory, not the servlet context's real path.
		return System.getProperty("user.dir");
	}

	private static String getHeader(HttpServletRequest request, String name) {
		String v = request.getHeader(name);
		// Blank values and the text "unknown", in any letter case, count as absent.
		return null == v || v.isBlank() || "unknown".equalsIgnoreCase(v) ? null : v;
	}
}
