/*
 * Builds directory paths below the web application's real path by joining segments with '/'
 * through String.format. Each getter recomputes its result from getRunPath on every call, so
 * nothing is cached. With a run path of R, the upload getters give R/webresources/upload and
 * R/files/upload, and the export getter gives R/files/temp/export.
 */
package com.lorrilio.faas.open.base.common;

import com.lorrilio.framework.boot.utils.utils.StringUtil;
import com.lorrilio.framework.boot.webs.utils.HttpUtils;

public class OpenFilePath {

	public static final String TEMP_PATH = "temp";

	public static final String UPLOAD_PATH = "upload";

	public static final String WEBS_PATH = "webresources";

	public static final String UPFILE_PATH = "files";

	public static final String EXPORT_PATH = "export";

	public static String getRunPath() {
		return HttpUtils.getWebAppRealPath();
	}

	public static String getWebDocPath() {
		String runPath = getRunPath();
		return String.format("%s/%s", runPath, WEBS_PATH);
	}

	/**
	 * 本地上传文件路径
	 */
	public static String getWebUploadPath() {
		String webDocPath = getWebDocPath();
		return String.format("%s/%s", webDocPath, UPLOAD_PATH);
	}

	public static String getFilePath() {
		String runPath = getRunPath();
		return String.format("%s/%s", runPath, UPFILE_PATH);
	}

	public static String getTempPath() {
		String filePath = getFilePath();
		return String.format("%s/%s", filePath, TEMP_PATH);
	}

	/**
	 * Each call appends a fresh GUID, giving a new directory name under R/files/temp every time.
	 */
	public static String getRandTempPath() {
		String tempPath = getTempPath();
		return String.format("%s/%s", tempPath, StringUtil.GUID());
	}

	/**
	 * 文件上传文件路径
	 */
	public static String getFileUploadPath() {
		String filePath = getFilePath();
		return String.format("%s/%s", filePath, UPLOAD_PATH);
	}

	/**
	 * The export directory sits inside the temp tree, not directly under files.
	 */
	public static String getFileExportPath() {
		String tempPath = getTempPath();
		return String.format("%s/%s", tempPath, EXPORT_PATH);
	}

	/**
	 * 临时文件上传路径
	 */
	public static String getFileUploadTempPath() {
		String tempPath = getTempPath();
		// Writes the literal upload instead of UPLOAD_PATH, although the resulting text is the
		// same: R/files/temp/upload.
		return String.format("%s/upload", tempPath);
	}
}
