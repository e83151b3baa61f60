/*
 * A small HttpURLConnection client. The doGet, doPost and download overloads build the URL, body
 * and content type, then all pass into send. send writes the body and rejects status 400 and
 * above. It either returns the response bytes or streams them to a file while reporting progress.
 * I/O failures and error statuses surface as BaseException carrying the URL.
 */
package com.lorrilio.framework.boot.utils.utils.http.v3;

import com.lorrilio.framework.boot.utils.exception.BaseException;
import com.lorrilio.framework.boot.utils.utils.http.v3.event.DownloadEventAdapter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * HTTP客户端：返回响应内容；失败(含HTTP 4xx/5xx)抛BaseException。
 * 请求头connect-timeout(毫秒)同时用作连接超时。
 */
public class HttpPost {

	private static final int CONNECT_TIMEOUT = 30000;
	private static final String JSON = "application/json;charset=UTF-8";
	private static final String FORM = "application/x-www-form-urlencoded;charset=UTF-8";

	public static byte[] doGet(String url) {
		return doGet(url, null, null, null, null);
	}

	public static byte[] doGet(String url, Map<String, String> params, String charset) {
		return doGet(url, params, charset, null, null);
	}

	// charset：参数编码，默认UTF-8
	public static byte[] doGet(String url, Map<String, String> params, String charset, String contentType,
			Map<String, String> headers) {
		// Parameters are URL-encoded in the given charset and appended after "?" or "&", depending
		// on whether url already has a query.
		return send("GET", join(url, encode(params, charset)), null, contentType, headers, null, null);
	}

	// 提交json数据
	public static byte[] doPost(String url, byte[] data) {
		return doPost(url, data, null, null, null);
	}

	// 提交表单
	public static byte[] doPost(String url, Map<String, String> params) {
		return doPost(url, null, params, null, null);
	}

	// data为null时以表单提交params，否则data为请求体(默认json)，params加在url上
	public static byte[] doPost(String url, byte[] data, Map<String, String> params, String contentType,
			Map<String, String> headers) {
		// Parameters are always encoded as UTF-8 here. They become the form body when data is
		// null, and a query string on the URL otherwise.
		String query = encode(params, null);
		if (null == data) {
			data = query.getBytes(StandardCharsets.UTF_8);
			contentType = null == contentType ? FORM : contentType;
		} else {
			url = join(url, query);
			contentType = null == contentType ? JSON : contentType;
		}
		return send("POST", url, data, contentType, headers, null, null);
	}

	public static void download(String url, byte[] data, Map<String, String> headers, File file) {
		download(url, data, headers, file, null);
	}

	// data为null时GET下载，否则POST
	public static void download(String url, byte[] data, Map<String, String> headers, File file,
			DownloadEventAdapter event) {
		// No Content-Type is added here, so any type for a POST download must come in headers.
		send(null == data ? "GET" : "POST", url, data, null, headers, file, event);
	}

	// file不为null时写入文件，否则返回响应内容
	private static byte[] send(String method, String url, byte[] data, String contentType, Map<String, String> headers,
			File file, DownloadEventAdapter event) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod(method);
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			if (null != contentType) {
				conn.setRequestProperty("Content-Type", contentType);
			}
			if (null != headers) {
				// Caller headers are applied after the default Content-Type, so a Content-Type
				// entry in headers replaces it. The connect-timeout entry is also sent to the
				// server as a header.
				headers.forEach(conn::setRequestProperty);
				if (null != headers.get("connect-timeout")) {
					conn.setConnectTimeout(Integer.parseInt(headers.get("connect-timeout")));
				}
			}
			if (null != data) {
				// setDoOutput must be called before getOutputStream. Closing the stream completes
				// the body before the response is read.
				conn.setDoOutput(true);
				try (OutputStream out = conn.getOutputStream()) {
					out.write(data);
				}
			}
			// Status 400 or above throws before any body is read. BaseException is not an
			// IOException, so it passes the catch below unwrapped, and finally still disconnects.
			if (conn.getResponseCode() >= 400) {
				throw new BaseException(String.format("请求[%s]失败：HTTP %d", url, conn.getResponseCode()));
			}
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			try (InputStream in = conn.getInputStream();
					OutputStream out = null == file ? buffer : new FileOutputStream(file)) {
				// The length is -1 when the server sends none, and progress receives that value as
				// the total.
				long len = conn.getContentLengthLong();
				long count = 0;
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) >= 0;) {
					out.write(buf, 0, n);
					count += n;
					if (null != event) {
						event.progress(len, count);
					}
				}
			}
			// When file is set the buffer stays empty, so an empty array is returned and download
			// ignores it.
			return buffer.toByteArray();
		} catch (IOException e) {
			throw new BaseException(String.format("请求[%s]失败：%s", url, e.getMessage()), e);
		} finally {
			if (null != conn) {
				conn.disconnect();
			}
		}
	}

	private static String encode(Map<String, String> params, String charset) {
		if (null == params) {
			return "";
		}
		Charset cs = Charset.forName(null == charset ? "UTF-8" : charset);
		// Entries with null values are skipped. Keys and values use form encoding, so a space
		// becomes "+".
		return params.entrySet().stream().filter(e -> null != e.getValue())
				.map(e -> URLEncoder.encode(e.getKey(), cs) + "=" + URLEncoder.encode(e.getValue(), cs))
				.collect(Collectors.joining("&"));
	}

	private static String join(String url, String query) {
		// join("/api?a=1", "b=2") gives "/api?a=1&b=2", and an empty query leaves url unchanged.
		return query.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + query;
	}
}
