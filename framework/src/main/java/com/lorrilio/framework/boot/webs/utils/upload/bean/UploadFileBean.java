/*
 * Uploaded file held in memory as its bytes together with the client-supplied original name.
 */
package com.lorrilio.framework.boot.webs.utils.upload.bean;

import org.apache.commons.io.FilenameUtils;

/**
 * 上传的文件（内存中）
 */
public class UploadFileBean {

	private final byte[] buf;

	private final String oldFileName;

	public UploadFileBean(byte[] buf, String oldFileName) {
		this.buf = buf;
		this.oldFileName = oldFileName;
	}

	public byte[] getBuf() {
		return buf;
	}

	/** 上传时的原文件名 */
	public String getOldFileName() {
		return oldFileName;
	}

	/** 扩展名（不含点） */
	public String getFileExtName() {
		// getExtension returns the text after the last dot, e.g. "pack.tar.gz" gives "gz",
		// "README" gives "", and a null name gives null.
		return FilenameUtils.getExtension(oldFileName);
	}
}
