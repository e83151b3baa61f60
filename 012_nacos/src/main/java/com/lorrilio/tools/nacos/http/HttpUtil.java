/*
 * Thin wrapper over HttpURLConnection offering GET, POST, PUT and DELETE, each returning the
 * response body as a UTF-8 string. GET puts the string built by getRequestParams into the query
 * string; the other three write that same form-encoded string as the request body before reading
 * the status. Every verb then reads through getResponseStream, which picks the error or normal
 * stream and unwraps gzip or deflate. A status of 400 or above or a rejected body is treated as an
 * error, and the connection is disconnected in finally.
 */
package com.lorrilio.tools.nacos.http;

import com.lorrilio.framework.boot.utils.exception.BaseException;
import com.lorrilio.framework.boot.utils.utils.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import org.apache.commons.io.IOUtils;

public class HttpUtil {

    /**
     * get请求
     */
    public static String get(String uri, Map<String, Object> params) throws Exception {
        HttpURLConnection urlConnection = null;
        try {
            // 参数
            uri = (null != params && params.size() > 0) ? uri + "?" + getRequestParams(params) : uri;
            // 构建连接
            URL url = new URL(uri);
            urlConnection = (HttpURLConnection) url.openConnection();
            // 构建请求
            urlConnection.setDoInput(true);
            // The 60000 ms (1000 * 60) connect timeout set below bounds only connecting; no read
            // timeout is set, so a server that accepts but never answers leaves the call on the
            // connection's default read timeout.
            urlConnection.setRequestMethod("GET");
            // 设置缓存配置
            urlConnection.setUseCaches(false);
            // 设置超时时间
            urlConnection.setConnectTimeout(1000 * 60);
            // 构建请求头
            urlConnection.setRequestProperty("Accept", "*/*");
            urlConnection.setRequestProperty("Accept-Encoding", "gzip,deflate");
            urlConnection.setRequestProperty("Connection", "Keep-Alive");
            urlConnection.setRequestProperty("Content-type", "application/x-www-form-urlencoded; charset=UTF-8");
            // 发起请求
            int resCode = urlConnection.getResponseCode();
            // getResponseCode above sends the request and reads the status line, and the stream
            // chosen depends on it, since HttpURLConnection gives an error body only through
            // getErrorStream.
            InputStream inputStream = getResponseStream(urlConnection, resCode);
            // For a status of 400 or more the error body is read in full and becomes the message,
            // e.g. a 404 with body "not found" yields "请求错误:not found".
            if (resCode >= 400) {
                String responseBody = IOUtils.toString(inputStream, StandardCharsets.UTF_8);
                BaseException.throwException("请求错误:{}", responseBody);
            }
            String responseBody = IOUtils.toString(inputStream, StandardCharsets.UTF_8);
            // Whatever StringUtil.isNull rejects in the body read is reported as a communication
            // failure instead of being returned.
            if (StringUtil.isNull(responseBody)) {
                BaseException.throwException("服务器通信失败，请确认您的电脑已连接互联网");
            }
            return responseBody;
        } catch (Exception e) {
            // Every exception from the try lands here; if the throwException calls above raise,
            // their messages arrive wrapped again, e.g. "请求失败:请求错误:...".
            BaseException.throwException("请求失败:{}", e.getMessage());
        } finally {
            if (null != urlConnection) {
                // The body was already copied into a String, so disconnecting on every path does
                // not affect the returned value.
                urlConnection.disconnect();
            }
        }
        return null;
    }

    /**
     * post请求
     */
    public static String post(String uri, Map<String, Object> params) throws Exception {
        HttpURLConnection urlConnection = null;
        try {
            // 构建连接
            URL url = new URL(uri);
            urlConnection = (HttpURLConnection) url.openConnection();
            // 构建请求
            urlConnection.setDoInput(true);
            // setDoOutput must be enabled before getOutputStream below, or the form body could not
            // be written.
            urlConnection.setDoOutput(true);
            urlConnection.setRequestMethod("POST");
            // 设置缓存配置
            urlConnection.setUseCaches(false);
            // 设置超时时间
            urlConnection.setConnectTimeout(1000 * 60);
            // 构建请求头
            urlConnection.setRequestProperty("Accept", "*/*");
            urlConnection.setRequestProperty("Accept-Encoding", "gzip,deflate");
            urlConnection.setRequestProperty("Connection", "Keep-Alive");
            urlConnection.setRequestProperty("Content-type", "application/x-www-form-urlencoded; charset=UTF-8");
            urlConnection.setRequestProperty("Cache-Control", "no-cache");
            // 参数
            DataOutputStream dos = new DataOutputStream(urlConnection.getOutputStream());
            // An empty or all-null map makes getRequestParams return "", so an empty body is sent.
            String par = getRequestParams(params);
            dos.write(par.getBytes(StandardCharsets.UTF_8));
            dos.flush();
            // Writing and closing the body must come before getResponseCode, which sends the
            // request; once the response is read the output stream can no longer be opened.
            dos.close();
            // 发起请求
            int resCode = urlConnection.getResponseCode();
            InputStream inputStream = getResponseStream(urlConnection, resCode);
            if (resCode >= 400) {
                String responseBody = IOUtils.toString(inputStream, StandardCharsets.UTF_8);
                BaseException.throwException("请求错误:{}", responseBody);
            }
            String responseBody = IOUtils.toString(inputStream, StandardCharsets.UTF_8);
            if (StringUtil.isNull(responseBody)) {
                BaseException.throwException("服务器通信失败，请确认您的电脑已连接互联网");
            }
            return responseBody;
        } catch (Exception e) {
            BaseException.throwException("请求失败:{}", e.getMessage());
        } finally {
            if (null != urlConnection) {
                urlConnection.disconnect();
            }
        }
        return null;
    }

    /**
     * put请求
     */
    public static String put(String uri, Map<String, Object> params) throws Exception {
        HttpURLConnection urlConnection = null;
        try {
            // 构建连接
            URL url = new URL(uri);
            urlConnection = (HttpURLConnection) url.openConnection();
            // 构建请求
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            urlConnection.setRequestMethod("PUT");
            // 设置缓存配置
            urlConnection.setUseCaches(false);
            // 设置超时时间
            urlConnection.setConnectTimeout(1000 * 60);
            // 构建请求头
            urlConnection.setRequestProperty("Accept", "*/*");
            urlConnection.setRequestProperty("Accept-Encoding", "gzip,deflate");
            urlConnection.setRequestProperty("Connection", "Keep-Alive");
            urlConnection.setRequestProperty("Content-type", "application/x-www-form-urlencoded; charset=UTF-8");
            urlConnection.setRequestProperty("Cache-Control", "no-cache");
            // 参数
            DataOutputStream dos = new DataOutputStream(urlConnection.getOutputStream());
            String par = getRequestParams(params);
            dos.write(par.getBytes(StandardCharsets.UTF_8));
            dos.flush();
            dos.close();
            // 发起请求
            int resCode = urlConnection.getResponseCode();
            // The status code is printed to standard output on every PUT, which the other verbs do
            // not do.
            System.out.println(resCode);
            InputStream inputStream = getResponseStream(urlConnection, resCode);
            if (resCode >= 400) {
                String responseBody = IOUtils.toString(inputStream, StandardCharsets.UTF_8);
                BaseException.throwException("请求错误:{}", responseBody);
            }
            String responseBody = IOUtils.toString(inputStream, StandardCharsets.UTF_8);
            if (StringUtil.isNull(responseBody)) {
                BaseException.throwException("服务器通信失败，请确认您的电脑已连接互联网");
            }
            return responseBody;
        } catch (Exception e) {
            BaseException.throwException("请求失败:{}", e.getMessage());
        } finally {
            if (null != urlConnection) {
                urlConnection.disconnect();
            }
        }
        return null;
    }

    /**
     * delete请求
     */
    public static String delete(String uri, Map<String, Object> params) throws Exception {
        HttpURLConnection urlConnection = null;
        try {
            // 构建连接
            URL url = new URL(uri);
            urlConnection = (HttpURLConnection) url.openConnection();
            // 构建请求
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            // DELETE also sends its parameters as a form body, not in the query string as get
            // does.
            urlConnection.setRequestMethod("DELETE");
            // 设置缓存配置
            urlConnection.setUseCaches(false);
            // 设置超时时间
            urlConnection.setConnectTimeout(1000 * 60);
            // 构建请求头
            urlConnection.setRequestProperty("Accept", "*/*");
            urlConnection.setRequestProperty("Accept-Encoding", "gzip,deflate");
            urlConnection.setRequestProperty("Connection", "Keep-Alive");
            urlConnection.setRequestProperty("Content-type", "application/x-www-form-urlencoded; charset=UTF-8");
            urlConnection.setRequestProperty("Cache-Control", "no-cache");
            // 参数
            DataOutputStream dos = new DataOutputStream(urlConnection.getOutputStream());
            String par = getRequestParams(params);
            dos.write(par.getBytes(StandardCharsets.UTF_8));
            dos.flush();
            dos.close();
            // 发起请求
            int resCode = urlConnection.getResponseCode();
            InputStream inputStream = getResponseStream(urlConnection, resCode);
            if (resCode >= 400) {
                String responseBody = IOUtils.toString(inputStream, StandardCharsets.UTF_8);
                BaseException.throwException("请求错误:{}", responseBody);
            }
            String responseBody = IOUtils.toString(inputStream, StandardCharsets.UTF_8);
            if (StringUtil.isNull(responseBody)) {
                BaseException.throwException("服务器通信失败，请确认您的电脑已连接互联网");
            }
            return responseBody;
        } catch (Exception e) {
            BaseException.throwException("请求失败:{}", e.getMessage());
        } finally {
            if (null != urlConnection) {
                urlConnection.disconnect();
            }
        }
        return null;
    }

    /**
     * 请求参数
     */
    private static String getRequestParams(Map<String, Object> params) throws UnsupportedEncodingException {
        // Keys are emitted in the map's iteration order, which for the LinkedHashMaps built by
        // NacosTools is insertion order; keys are written as-is while each value's toString is
        // URL-encoded as UTF-8.
        if (null != params && !params.isEmpty()) {
            StringBuffer stringBuffer = new StringBuffer();
            Iterator<String> iterator = params.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                Object obj = params.get(key);
                // Skipping null values is how callers drop optional parameters such as enabled or
                // namespaceId.
                if (null == obj) {
                    continue;
                }
                String value = URLEncoder.encode(obj.toString(), "UTF-8");
                stringBuffer.append(key).append("=").append(value).append("&");
            }
            // Each pair ends with "&", so the last character is cut; e.g. {pageNo=1,
            // pageSize=1000, namespaceId=null} gives "pageNo=1&pageSize=1000", and a value "a b"
            // encodes to "a+b". If every value was null nothing was appended and "" is returned.
            return stringBuffer.length() > 0 ? stringBuffer.substring(0, stringBuffer.length() - 1) : "";
        }
        return "";
    }

    /**
     * 响应流
     */
    private static InputStream getResponseStream(HttpURLConnection urlConnection, int resCode) throws IOException {
        // The stream choice mirrors the resCode >= 400 checks in the callers, so they must pass
        // the same status they tested.
        InputStream inputStream = resCode >= 400 ? urlConnection.getErrorStream() : urlConnection.getInputStream();
        // A missing stream, as getErrorStream can return for an error without a body, becomes an
        // empty stream so callers read "" instead of handling null.
        if (null == inputStream) {
            return new ByteArrayInputStream(new byte[0]);
        }
        String encoding = urlConnection.getContentEncoding();
        // Content-Encoding is compared without case; gzip and deflate are unwrapped to match the
        // Accept-Encoding request header, and any other or absent encoding is returned raw.
        // GZIPInputStream reads the gzip header on construction, so a malformed body fails here
        // with an IOException that the caller's catch reports.
        if ("gzip".equalsIgnoreCase(encoding)) {
            return new GZIPInputStream(inputStream);
        }
        if ("deflate".equalsIgnoreCase(encoding)) {
            return new InflaterInputStream(inputStream);
        }
        return inputStream;
    }

}
