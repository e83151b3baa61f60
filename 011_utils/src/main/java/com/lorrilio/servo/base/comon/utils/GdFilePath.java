/*
 * Builds directory path strings by joining fixed segment names onto the JVM working directory with
 * "/": webresources and files hang off the run directory, temp hangs off files, and the upload and
 * export folders hang off those. Only strings are built; nothing is created on disk.
 */
package com.lorrilio.servo.base.comon.utils;

public class GdFilePath {

	public final static String TEMP_PATH = "temp";
	public final static String UPLOAD_PATH = "upload";
	public final static String WEBS_PATH = "webresources";
	public final static String UPFILE_PATH = "files";
	public final static String EXPORT_PATH = "export";

	/**
	 * Every path below starts from this, so each depends on the directory the JVM was started in.
	 */
	public static String getRunPath() {
		return System.getProperty("user.dir");
	}

	public static String getWebDocPath() {
		String root = getRunPath();
		return String.format("%s/%s", root, WEBS_PATH);
	}
	
	public static String getWebUploadPath() {
		String root = getWebDocPath();
		return String.format("%s/%s", root, UPLOAD_PATH);
	}

	public static String getFilePath() {
		String root = getRunPath();
		return String.format("%s/%s", root, UPFILE_PATH);
	}

	public static String getTempPath() {
		String root = getFilePath();
		return String.format("%s/%s", root, TEMP_PATH);
	}

	/**
	 * Adds one segment from Guid.uuid2() below the temp path.
	 */
	public static String getRandTempPath() {
		String temp = getTempPath();
		return String.format("%s/%s", temp, Guid.uuid2());
	}

	public static String getFileUploadPath() {
		String root = getFilePath();
		return String.format("%s/%s", root, UPLOAD_PATH);
	}

	/**
	 * Export sits under temp, not directly under files: with run directory /app this gives
	 * /app/files/temp/export.
	 */
	public static String getFileExportPath() {
		String root = getTempPath();
		return String.format("%s/%s", root, EXPORT_PATH);
	}

	public static String getFileUploadTempPath() {
		String root = getTempPath();
		return String.format("%s/%s", root, UPLOAD_PATH);

	}

}
