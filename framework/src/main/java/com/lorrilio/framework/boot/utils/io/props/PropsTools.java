/*
 * Reads properties files as UTF-8 text into a name-to-value map. loadFile opens the path, hands
 * the stream to load and closes it, turning any I/O failure into a BaseException that names the
 * path.
 */
package com.lorrilio.framework.boot.utils.io.props;

import com.lorrilio.framework.boot.utils.exception.BaseException;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/**
 * properties 文件读取（UTF-8）
 */
public class PropsTools {

	public static Map<String, String> loadFile(String path) {
		try (InputStream in = new FileInputStream(path)) {
			return load(in);
		} catch (IOException e) {
			throw new BaseException("读取配置文件[" + path + "]失败：" + e.getMessage(), e);
		}
	}

	public static Map<String, String> load(InputStream in) throws IOException {
		Properties props = new Properties();
		// Reading through a UTF-8 reader avoids the ISO-8859-1 decoding of
		// Properties.load(InputStream), so non-Latin values load intact.
		props.load(new InputStreamReader(in, StandardCharsets.UTF_8));
		Map<String, String> map = new LinkedHashMap<>();
		for (String name : props.stringPropertyNames()) {
			map.put(name, props.getProperty(name));
		}
		return map;
	}
}
