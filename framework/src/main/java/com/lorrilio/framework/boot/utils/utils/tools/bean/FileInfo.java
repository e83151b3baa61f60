/*
 * Serializable bean holding one entry of a directory listing: name, path, extension, readable
 * size, directory flag and last-modified text.
 */
package com.lorrilio.framework.boot.utils.utils.tools.bean;

import java.io.Serializable;

/**
 * 目录列表中的文件信息
 */
public class FileInfo implements Serializable {

	/**
	 * A fixed version id keeps already serialized instances readable as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String fileName;
	private String filePath;
	private String fileExtName;
	// 可读的大小，如 1.2MB
	private String fileSize;
	// 1:目录 0:文件
	private int isDir;
	/**
	 * Kept as text, so any date formatting is up to whoever fills the bean.
	 */
	private String lastModified;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getFileExtName() {
		return fileExtName;
	}

	public void setFileExtName(String fileExtName) {
		this.fileExtName = fileExtName;
	}

	public String getFileSize() {
		return fileSize;
	}

	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}

	public int getIsDir() {
		return isDir;
	}

	public void setIsDir(int isDir) {
		this.isDir = isDir;
	}

	public String getLastModified() {
		return lastModified;
	}

	public void setLastModified(String lastModified) {
		this.lastModified = lastModified;
	}
}
