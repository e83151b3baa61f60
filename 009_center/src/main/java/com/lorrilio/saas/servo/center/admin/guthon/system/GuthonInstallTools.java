package com.lorrilio.saas.servo.center.admin.guthon.system;

import com.lorrilio.framework.boot.utils.exception.BaseException;
import com.lorrilio.framework.boot.utils.utils.StringUtil;
import com.lorrilio.saas.servo.center.common.client.api.FileCmdApi;
import com.lorrilio.saas.servo.center.domain.model.domain.SvClient;

import java.nio.charset.StandardCharsets;

public class GuthonInstallTools {
	/**
	 * 保存 环境变量JAVA_HOME
	 *
	 * @param api      文件服务对象
	 * @param jvmpath  jvm路径
	 * @param runpath  脚本运行路径
	 */
	public static void saveJavaHome(FileCmdApi api,final String jvmpath,final String runpath) {
		int osType = api.getClient().getOsType();
		// Only osType 2 gets the Windows batch file; every other value, including unknown ones,
		// gets the Linux shell file.
		if (SvClient.OS_TYPE.WIN == osType) { // WIN版本
			String winfile = String.format("%s\\setevent.bat", runpath);
			// The slashes are flipped so the batch file holds a Windows-style path, e.g.
			// "C:/app/jdk17" becomes "C:\app\jdk17".
			String newjvmpath = jvmpath.replace('/','\\');
			// Quoting the whole assignment keeps spaces in the path inside the value and leaves
			// trailing blanks out of it.
			String winhome = String.format("set \"JAVA_HOME=%s\"", newjvmpath);
			api.saveFile(winfile, winhome.getBytes(StandardCharsets.UTF_8));
		} else { // LINUX版本
			String linuxfile = String.format("%s/env.sh", runpath);
			String linuxhome = String.format("JAVA_HOME=%s", jvmpath);
			api.saveFile(linuxfile, linuxhome.getBytes(StandardCharsets.UTF_8));
		}
	}
	/**
	 * 获取Jvm Path 获取的目录：客户端目录下的 jdk17 或 jdk8
	 * 且获取的jvm需要存在，并且jvm目录版本需要和应用安装版本匹配 否则抛错
	 *
	 * @param mainVersion 版本号
	 * @param api         文件api
	 * @param client      客户端
	 * @return String jvm路径
	 */
	public static String getJvmPath(String mainVersion,FileCmdApi api, SvClient client) {
		if (StringUtil.isNull(mainVersion)) {
			BaseException.throwException("安装包错误：无法获取谷神框架版本");
		}
		// Versions are compared as numbers, so "2.0.0" and above use jdk17 and e.g. "1.9.5" uses
		// jdk8.
		final long v200 = StringUtil.getVersionNumber("2.0.0");
		final long ver = StringUtil.getVersionNumber(mainVersion);

		String path = client.getClientDir();
		if (ver >= v200) {
			path = String.format("%s/jdk17", path);
		} else {
			path = String.format("%s/jdk8", path);
		}
		// 检查jvm目录是否存在
		boolean b1 = api.isFileExists(path);
		// 检查jvm是否为空
		boolean b2 = api.isDirEmpty(path);
		// A missing directory and an empty one are both rejected with the same message.
		if (!b1 || b2) { // 如果目录不存在抛错
			BaseException.throwException("服务器上jdk目录[{}]不存在，请核实",path);
		}
		return path;
	}

	/**
	 * 安装项目路径初始化检测
	 *
	 * @param api    Api对象
	 * @param ip     服务器IP
	 * @param path   路径
	 */
	public static void initDirPath(FileCmdApi api, final String ip, final String path) {
		boolean b = api.isFileExists(path);
		// An existing path must be an empty directory. A missing one is created. The ip is used
		// only in the error text.
		if (b) { // 目录已存在： 检查有无程序
			checkDirPath(api, path);
		} else { // 目录不存在
			b = api.mkdir(path);
			if (!b) {
				BaseException.throwException("创建安装目录[{}][{}]失败，请确认安装目录是否正确",ip,path);
			}
		}
	}

	/**
	 * 检测目录是否合法，包含2部分：
	 * 1、是否为文件，如果不是目录，抛错
	 * 2、是否有文件，如果有实际文件 抛错
	 *
	 * @param api Api对象
	 * @param path 路径
	 */
	public static void checkDirPath(FileCmdApi api, final String path) {
		// The directory test comes first, so a plain file gets the file message rather than the
		// non-empty one.
		boolean b = api.isDir(path);
		if (!b) {
			BaseException.throwException("安装目标目录[{}]是一个文件，请删除文件或者另外指定一个安装路径",path);
		}
		b = api.isDirEmpty(path);
		if (!b) {
			BaseException.throwException("安装目标目录[{}]内存在文件，可能是其他服务，请核实",path);
		}
	}
}
