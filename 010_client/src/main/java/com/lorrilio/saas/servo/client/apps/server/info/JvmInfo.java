/*
 * Static helpers that read JVM facts: memory and processor figures from the shared Runtime,
 * version and path strings from the system properties, whether classes are loaded from a jar, and
 * where the class root lies when run from directories.
 */
package com.lorrilio.saas.servo.client.apps.server.info;

import com.lorrilio.framework.boot.utils.utils.StringUtil;
import com.lorrilio.saas.servo.client.apps.server.tools.ServerTools;

import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JvmInfo {
	private static Logger log = LoggerFactory.getLogger(JvmInfo.class);
	/**
	 * Both are fetched once at class load. PROPS is the live system properties object, so later
	 * System.setProperty calls show up in the getters.
	 */
	private static Runtime RUNTIME = Runtime.getRuntime();
	private static Properties PROPS = System.getProperties();

	/** JVM总内存 */
	public static long getTotalMemory() {
		return RUNTIME.totalMemory();
	}

	/** JVM空闲内存 */
	public static long getFreeMemory() {
		return RUNTIME.freeMemory();
	}

	/** JVM有效核数 */
	public static long getAvailableProcessors() {
		return RUNTIME.availableProcessors();
	}

	public static String getJavaVersion() {
		return PROPS.getProperty("java.version");
	}

	public static String getJavaHome() {
		return PROPS.getProperty("java.home");
	}

	public static String getVmSpecificationVersion() {
		return PROPS.getProperty("java.vm.specification.version");
	}

	public static String getSpecificationVersion() {
		return PROPS.getProperty("java.specification.version");
	}

	public static String getClassPath() {
		return PROPS.getProperty("java.class.path");
	}

	public static String getLibraryPath() {
		return PROPS.getProperty("java.library.path");
	}

	/**
	 * 当前程序是否已Jar启动
	 */
	public static boolean isJar() {
		// getResource("") resolves ServerTools' package location. Its URL protocol is 'jar' when
		// classes come from a jar and 'file' when they come from a directory, so only the jar case
		// returns true.
		String model = ServerTools.class.getResource("").getProtocol();
		log.info("当前运行模式：" + model);
		return "jar".equals(model);
	}

	/**
	 * 开发环境-服务器运行路径
	 */
	public static String getDevResourcePath() {
		// Cuts the package path off the class location to leave the class root, e.g.
		// '/D:/work/classes/com/lorrilio/saas/servo/client/apps/server/info/' becomes
		// '/D:/work/classes'. On Windows the leading slash is then dropped, giving
		// 'D:/work/classes'.
		String path = JvmInfo.class.getResource("").getPath();
		path = StringUtil.substringBeforeLast(path, "/com/lorrilio/saas/servo/client/apps/server/info");
		if (ServerInfo.isWindows() && path.startsWith("/")) {
			path = path.substring(1, path.length());
		}
		return path;
	}

}
