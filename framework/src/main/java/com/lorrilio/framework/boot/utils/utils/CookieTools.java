/*
 * Cookie helpers for servlet code. They add cookies with or without a SameSite attribute, read a
 * cookie value, detect HTTPS behind a proxy and expire a cookie.
 */
package com.lorrilio.framework.boot.utils.utils;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.http.HttpHeaders;
import org.springframework.http.ResponseCookie;
import org.springframework.web.util.WebUtils;

/**
 * Cookie工具
 */
public class CookieTools {

	public static void addCookie(HttpServletResponse response, Cookie cookie, boolean httpOnly) {
		cookie.setHttpOnly(httpOnly);
		response.addCookie(cookie);
	}

	// 带SameSite属性写Set-Cookie头；SameSite=None时浏览器要求Secure
	public static void addCookie(HttpServletResponse response, Cookie cookie, boolean httpOnly, String sameSite) {
		// The cookie's attributes are copied into Spring's ResponseCookie, which can carry
		// SameSite, and written as a raw Set-Cookie header. Secure is forced on when sameSite is
		// None, because browsers require it.
		ResponseCookie rc = ResponseCookie.from(cookie.getName(), cookie.getValue()).path(cookie.getPath())
				.domain(cookie.getDomain()).maxAge(cookie.getMaxAge()).httpOnly(httpOnly)
				.secure(cookie.getSecure() || "None".equalsIgnoreCase(sameSite)).sameSite(sameSite).build();
		response.addHeader(HttpHeaders.SET_COOKIE, rc.toString());
	}

	// 值，没有时返回null
	public static String getCookie(HttpServletRequest request, String name) {
		Cookie cookie = WebUtils.getCookie(request, name);
		return null == cookie ? null : cookie.getValue();
	}

	// 含代理转发的https(X-Forwarded-Proto)
	public static boolean isHttps(HttpServletRequest request) {
		return request.isSecure() || "https".equalsIgnoreCase(request.getHeader("X-Forwarded-Proto"));
	}

	public static void removeCookie(HttpServletResponse response, String name, String path) {
		Cookie cookie = new Cookie(name, "");
		cookie.setPath(path);
		// A max age of 0 tells the browser to drop the cookie. The path must match the one used
		// when the cookie was set, or a different cookie is targeted.
		cookie.setMaxAge(0);
		response.addCookie(cookie);
	}
}
