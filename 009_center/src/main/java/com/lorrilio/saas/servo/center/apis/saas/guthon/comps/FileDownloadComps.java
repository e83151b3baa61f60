/*
 * Streams a file from a managed client server either into the HTTP response or into a temporary
 * zip file. The public methods put rootpath, subpath, path and name or files into a parameter map
 * and resolve the target server. The FileForm-based response methods also set the content type, a
 * cookie and the attachment name before any bytes are written. Every path ends in the private
 * copying download, which POSTs the map, form-encoded by buildPostParams, to the server's
 * download.htm and copies the reply into the given stream. On failure those response methods reset
 * the response, and downloadFileToTemp deletes its temp directory.
 */
package com.lorrilio.saas.servo.center.apis.saas.guthon.comps;

import com.lorrilio.framework.boot.core.components.BaseBusiness;
import com.lorrilio.framework.boot.utils.exception.BaseException;
import com.lorrilio.framework.boot.utils.utils.StringUtil;
import com.lorrilio.framework.boot.utils.utils.files.FileUtil;
import com.lorrilio.framework.boot.utils.utils.files.types.FileTypes;
import com.lorrilio.saas.servo.center.admin.guthon.files.bean.FileForm;
import com.lorrilio.saas.servo.center.admin.guthon.files.comps.SystemFileAdminComps;
import com.lorrilio.saas.servo.center.common.client.api.GusenApi;
import com.lorrilio.saas.servo.center.domain.model.domain.SvClient;
import com.lorrilio.saas.servo.center.domain.model.guthon.GuSystemInstall;
import com.lorrilio.servo.base.comon.utils.GdFilePath;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 
 * <p>File：FileDownloadComps.java</p>
 * <p>Description:下载文件</p>
 */
@Component
public class FileDownloadComps extends BaseBusiness {

	/**
	 * Resolves the install record and the client server from a FileForm; every public method
	 * except the first download uses it.
	 */
	@Autowired
	private SystemFileAdminComps systemFileAdminComps;

	/**
	 * 按请求参数从客户端服务器下载文件
	 * 
	 * @param request
	 * @param response
	 * @param client
	 */
	public void download(HttpServletRequest request, HttpServletResponse response, SvClient client) {

		// Parameters are forwarded unchanged and no response headers are set here; missing ones
		// stay null and buildPostParams drops them.
		String root = request.getParameter("rootpath");
		String subpath = request.getParameter("subpath");
		String path = request.getParameter("path");
		String name = request.getParameter("name");

		Map<String, String> data = new HashMap<String, String>();
		data.put("rootpath", root);
		data.put("subpath", subpath);
		data.put("path", path);
		data.put("name", name);

		GusenApi api = GusenApi.init(client);

		download(api, data, response);

	}

	/**
	 * 下载单个文件，isZip为true时以zip压缩包下载
	 * 
	 * @param request
	 * @param response
	 * @param form
	 * @param name
	 * @param isZip
	 */
	public void download(HttpServletRequest request, HttpServletResponse response, FileForm form, String name,
			boolean isZip) {

		GuSystemInstall inst = systemFileAdminComps.buildGusenApi(form);
		SvClient client = systemFileAdminComps.getClientServer(form.getIp());

		Map<String, String> data = new HashMap<String, String>();
		data.put("rootpath", inst.getInstallPath());
		data.put("subpath", form.getRoot());
		data.put("path", form.getPath());
		data.put("name", name);
		data.put("zip", isZip ? "1" : "0");

		GusenApi api = GusenApi.init(client);

		String fileName = name;
		if (isZip) {
			// Only a dot after the first character counts as an extension, so "app.log" becomes
			// "app.zip", "a.b.log" becomes "a.b.zip" and ".env" becomes ".env.zip".
			if (fileName.indexOf(".") > 0)
				fileName = fileName.substring(0, fileName.lastIndexOf("."));
			fileName = String.format("%s.zip", fileName);
		}

		// The extension after the last dot picks the MIME type; with no such dot it stays empty
		// and the generic download type is kept.
		String fileExtName = "";
		if (fileName.indexOf(".") > 0) {
			fileExtName = fileName.substring(fileName.lastIndexOf(".") + 1);
		}
		FileTypes fts = FileUtil.getFileTypes();
		String mimeType = "application/x-download";
		if (null != fts) {
			String mt = fts.getMimeType(fileExtName);
			if (StringUtil.isNotNull(mt)) {
				mimeType = mt;
			}
		}

		// The cookie and headers must be set before download writes, because the first flushed
		// chunk commits the response.
		response.setHeader("Set-Cookie", "fileDownload=true; path=/");
		response.setContentType(mimeType);// 设置文件类型
		response.setCharacterEncoding("UTF-8");// 设置编码

		try {
				// Turns each GB2312 byte of the name into one ISO-8859-1 character, so the header
				// carries the raw GB2312 bytes; if the charset is unavailable the name stays
				// unchanged.
				fileName = new String(fileName.getBytes("gb2312"), "ISO8859-1");
		} catch (UnsupportedEncodingException e) {
		}

		String headDisposition = String.format("attachment;filename=\"%s\"", fileName);
		response.setHeader("content-disposition", headDisposition);

		try {
			download(api, data, response);
		} catch (Exception e) {
			// Clears the headers set above so the caller's error handling can write its own reply;
			// the servlet container allows this only while the response is not yet committed.
			response.reset();
			throw e;
		}

	}

	/**
	 * 批量下载，以zip压缩包返回
	 * 
	 * @param request
	 * @param response
	 * @param form
	 * @param files
	 */
	public void batchDownload(HttpServletRequest request, HttpServletResponse response, FileForm form, String files) {

		GuSystemInstall inst = systemFileAdminComps.buildGusenApi(form);
		SvClient client = systemFileAdminComps.getClientServer(form.getIp());

		Map<String, String> data = new HashMap<String, String>();
		data.put("rootpath", inst.getInstallPath());
		data.put("subpath", form.getRoot());
		data.put("path", form.getPath());
		data.put("files", files);

		// Only the last path segment is used: root "logs" with path "app/web" gives "web.zip", and
		// an empty path gives "logs.zip".
		File f = new File(form.getRoot() + "/" + form.getPath());

		GusenApi api = GusenApi.init(client);

		String fileName = f.getName() + ".zip";
		FileTypes fts = FileUtil.getFileTypes();
		String mimeType = fts.getMimeType("zip");

		response.setHeader("Set-Cookie", "fileDownload=true; path=/");
		response.setContentType(mimeType);// 设置文件类型
		response.setCharacterEncoding("UTF-8");// 设置编码

		try {
				fileName = new String(fileName.getBytes("gb2312"), "ISO8859-1");
		} catch (UnsupportedEncodingException e) {
		}
		
		String headDisposition = String.format("attachment;filename=\"%s\"", fileName);
		response.setHeader("content-disposition", headDisposition);

		try {
			download(api, data, response);
		} catch (Exception e) {
			response.reset();
			throw e;
		}

	}

	/**
	 * 下载接口
	 * 
	 * @param form
	 * @param file
	 * @return
	 */
	public File downloadFileToTemp(FileForm form, String file) {

		GuSystemInstall inst = systemFileAdminComps.buildGusenApi(form);
		SvClient client = systemFileAdminComps.getClientServer(form.getIp());

		Map<String, String> data = new HashMap<String, String>();
		data.put("rootpath", inst.getInstallPath());
		data.put("subpath", form.getRoot());
		data.put("path", form.getPath());
		data.put("files", file);

		// Each call gets its own random temp directory, and the zip is named after the last
		// segment of file, so "conf/app.yml" becomes "app.yml.zip".
		String temp = GdFilePath.getRandTempPath();
		File f = new File(file);
		f = new File(temp, f.getName() + ".zip");
		f.getParentFile().mkdirs();

		FileOutputStream out = null;
		try {

			GusenApi api = GusenApi.init(client);
			out = new FileOutputStream(f);

			// With no callback, the remote length only bounds the copy loop.
			download(api, data, out, null);
		} catch (Exception e) {
			// Removes the whole random temp directory, then reports the failure with the cause's
			// message.
			FileUtil.deleteDir(f.getParentFile());
			BaseException.throwException("下载文件失败：{}", e.getMessage());
		} finally {
			FileUtil.close(out);
		}

		return f;
	}

	/**
	 * 下载到响应输出流，并设置Content-Length
	 * 
	 * @param api
	 * @param data
	 * @param response
	 */
	private void download(GusenApi api, Map<String, String> data, HttpServletResponse response) {

		ServletOutputStream stream = null;
		try {
			stream = response.getOutputStream();
		} catch (IOException e) {
			BaseException.throwException(e.getMessage(), e);
		}

		// The callback runs before the first chunk is written, which lets Content-Length still
		// reach the client; it is skipped when the remote length is unknown.
		download(api, data, stream, (len) -> {
			response.setHeader("Content-Length", len.toString());
		});
	}

	/**
	 * 向客户端服务器发起下载请求，并写入输出流
	 * 
	 * @param api
	 * @param data
	 * @param rspout
	 * @param callback
	 */
	private void download(GusenApi api, Map<String, String> data, OutputStream rspout, DownloadCallback callback) {

		HttpURLConnection conn = null;
		DataOutputStream out = null;
		InputStream in = null;

		String url = api.getUrl("download.htm");
		try {
			URL wsUrl = new URL(url);
			conn = (HttpURLConnection) wsUrl.openConnection();
			conn.setDoInput(true);// 允许输入流，即允许下载
			conn.setDoOutput(true);// 允许输出流，即允许上传
			conn.setRequestMethod("POST");// 使用POST提交，不要使用缓存
			conn.setUseCaches(false);
			// Connecting may take at most 2000 ms, and each read may wait up to 1000*60*2 = 120000
			// ms.
			conn.setConnectTimeout(2000);
			conn.setReadTimeout(1000 * 60 * 2);
			conn.setRequestProperty("Accept", "*/*");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Cache-Control", "no-cache");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

			// 提交参数
			String params = buildPostParams(data);
			// 获取请求头
			Map<String, String> head = api.buildRequestHeader();
			// Headers from api are applied last, so one that shares a key with a fixed header
			// above replaces it.
			if (null != head) {
				for (String k : head.keySet()) {
					conn.setRequestProperty(k, head.get(k));
				}
			}

			out = new DataOutputStream(conn.getOutputStream());

			out.write(params.getBytes("utf-8"));

			out.flush();

			// 获取服务端应答
			int responseres = conn.getResponseCode();
			if (responseres >= 400) {
				BaseException.throwException("请求错误:服务器返回[{}]", responseres);
			}

			// -1 means the length is unknown and is allowed; exactly 0 counts as a missing file.
			long contentLength = conn.getContentLengthLong();
			if (0 == contentLength) {
				BaseException.throwException("文件不存在或者请求失败");
			}
			long count = 0;
			int r;
			byte[] buffer = new byte[1024 * 819];
			in = conn.getInputStream();

			if(null != callback && contentLength >= 0)
				callback.setContentLength(contentLength);
			
			// With a known length the loop stops when count reaches it; with -1 it runs until read
			// signals end of stream.
			while (contentLength < 0 || count < contentLength) {

				r = in.read(buffer);
				if (r <= 0)
					break;
				rspout.write(buffer, 0, r);
				// Each chunk is flushed so the caller gets data while the transfer is still
				// running.
				rspout.flush();
				count += r;
			}

		} catch (BaseException e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException("发送文件失败：" + e.getMessage());
		} finally {
			// rspout is not closed here because the caller owns it, as downloadFileToTemp shows by
			// closing its own stream.
			FileUtil.close(in);
			FileUtil.close(out);
			try {
				if (null != conn)
					conn.disconnect();
			} catch (Exception e) {
			}

		}
	}

	/**
	 * 构造请求参数
	 * 
	 * @param data
	 * @return
	 */
	private String buildPostParams(Map<String, String> data) {

		// A null or empty map gives an empty body.
		if (null == data || data.isEmpty()) {
			return "";
		}

		StringBuffer sb = new StringBuffer();
		int c = 0;
		for (String k : data.keySet()) {

			String v = data.get(k);
			// c counts only written pairs, so "&" appears only between pairs, never at the start.
			if (StringUtil.isNull(v)) {
				continue;
			}

			if (c > 0) {
				sb.append("&");
			}
			c++;
			try {
				// Values are URL-encoded but keys are not: {name: "a b.txt", zip: "1"} gives
				// name=a+b.txt&zip=1, in HashMap order.
				v = URLEncoder.encode(v, "UTF-8");
			} catch (UnsupportedEncodingException e) {
			}
			sb.append(k).append("=").append(v);
		}
		return sb.toString();
	}
	
	/**
	 * Lets the copy loop report the remote length without depending on HttpServletResponse.
	 */
	private static interface DownloadCallback{
		
		void setContentLength(Long len);
		
	}

}
