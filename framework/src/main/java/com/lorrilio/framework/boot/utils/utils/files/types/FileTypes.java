/*
 * Maps a file extension to a MIME type using Spring's MediaTypeFactory.
 */
package com.lorrilio.framework.boot.utils.utils.files.types;

import org.springframework.http.MediaType;
import org.springframework.http.MediaTypeFactory;

/**
 * 文件扩展名对应的MIME类型
 */
public class FileTypes {

	// ext不含点，未知类型返回null
	public String getMimeType(String ext) {
		// Prefixing "f." turns "png" into a file name that the factory maps to image/png.
		return MediaTypeFactory.getMediaType("f." + ext).map(MediaType::toString).orElse(null);
	}
}
