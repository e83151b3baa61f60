/*
 * Reads uploaded files from a multipart request. It uses an already parsed multipart request when
 * one is wrapped inside the given request and parses the parts itself otherwise. It can return the
 * first file whose original name matches a wildcard, as an in-memory UploadFileBean.
 */
package com.lorrilio.framework.boot.webs.utils.upload;

import com.lorrilio.framework.boot.webs.utils.upload.bean.UploadFileBean;

import java.io.IOException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOCase;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;
import org.springframework.web.multipart.support.StandardMultipartHttpServletRequest;
import org.springframework.web.util.WebUtils;

/**
 * 读取 multipart 上传的文件
 */
public class FileUploadTools {

	/**
	 * 表单字段名 -> 上传文件
	 */
	public static Map<String, MultipartFile> parseUploadFiles(HttpServletRequest request) {
		// getNativeRequest unwraps request wrappers to find a MultipartHttpServletRequest that
		// Spring has already parsed.
		MultipartHttpServletRequest mr = WebUtils.getNativeRequest(request, MultipartHttpServletRequest.class);
		if (null == mr) {
			// Parses through the Servlet Part API; a request that is not multipart fails with
			// MultipartException.
			mr = new StandardMultipartHttpServletRequest(request);
		}
		// getFileMap keeps one file per form field name, so a field with several files contributes
		// only its first.
		return mr.getFileMap();
	}

	/**
	 * 第一个上传文件
	 */
	public static UploadFileBean loadWebUploadFile(HttpServletRequest request) throws IOException {
		// "*" matches any non-null file name.
		return loadWebUploadFile(request, "*");
	}

	/**
	 * 第一个文件名符合 fileType（如 "*.zip"，不分大小写）的上传文件，没有则返回 null
	 */
	public static UploadFileBean loadWebUploadFile(HttpServletRequest request, String fileType) throws IOException {
		for (MultipartFile file : parseUploadFiles(request).values()) {
			String name = file.getOriginalFilename();
			// Example: "DATA.ZIP" matches "*.zip" because case is ignored; files with no original
			// name are skipped.
			if (null != name && FilenameUtils.wildcardMatch(name, fileType, IOCase.INSENSITIVE)) {
				// getBytes reads the whole file into memory.
				return new UploadFileBean(file.getBytes(), name);
			}
		}
		return null;
	}
}
