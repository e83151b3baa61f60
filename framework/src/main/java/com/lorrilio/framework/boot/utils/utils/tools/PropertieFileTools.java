/*
 * Reads a properties file from the classpath into a string map: FileUtil supplies the bytes and
 * PropsTools parses them.
 */
package com.lorrilio.framework.boot.utils.utils.tools;

import com.lorrilio.framework.boot.utils.io.props.PropsTools;
import com.lorrilio.framework.boot.utils.utils.files.FileUtil;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Map;

/**
 * 读取 classpath 中的 properties 文件
 */
public class PropertieFileTools {

	/** path 为 classpath 路径，如 "/upgrade/x-version.properties" */
	public static Map<String, String> load(String path) throws IOException {
		byte[] buffer = FileUtil.readResourceFile(path);
		// A null buffer is taken to mean the resource does not exist, and it is reported as
		// FileNotFoundException with the classpath path.
		if (null == buffer) {
			throw new FileNotFoundException("classpath:" + path);
		}
		return PropsTools.load(new ByteArrayInputStream(buffer));
	}
}
