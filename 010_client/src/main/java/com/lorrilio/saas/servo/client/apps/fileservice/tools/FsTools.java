/*
 * Installs a packaged file service from an uploaded zip and removes it again. install validates
 * the ports and unzips the package next to itself. It then rewrites fs-config.properties with the
 * ports, copies the result into conf.getPath() and opens the listen port in the firewall. The
 * unzip directory is deleted in an inner finally, and the package's whole parent directory is
 * deleted in an outer finally. The outer finally runs even when the service is already installed,
 * but not when the port checks fail, because those checks run before that try. remove deletes a
 * directory only if it is laid out like an installed service.
 */
package com.lorrilio.saas.servo.client.apps.fileservice.tools;

import com.lorrilio.framework.boot.utils.core.NumberTools;
import com.lorrilio.framework.boot.utils.exception.BaseException;
import com.lorrilio.framework.boot.utils.utils.StringUtil;
import com.lorrilio.framework.boot.utils.utils.files.FileUtil;
import com.lorrilio.framework.boot.utils.utils.zip.Zip;
import com.lorrilio.saas.servo.api.bean.SOCKET_TYPE;
import com.lorrilio.saas.servo.api.bean.fileservice.FileServiceBean;
import com.lorrilio.saas.servo.client.apps.server.tools.system.LinuxTools;
import com.lorrilio.saas.servo.common.FileUploadUtils;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.List;
import java.util.Properties;

/**<br>
 * <b>功能：</b>文件服务操作工具<br>
 */
public class FsTools {

	public static void install(FileServiceBean conf) {
		String installPackPath = conf.getInstallPackPath();
		if (StringUtil.isNull(installPackPath)) {
			BaseException.throwException("安装包未传值");
		}

		/** 计算存放安装包的服务器本地存放路径 */
		installPackPath = FileUploadUtils.getTempFilePath(installPackPath);

		// Port zero is rejected, and an unset random range defaults to 12500–15500, a span of
		// 3000.
		if (NumberTools.isZero(conf.getPort())) {
			BaseException.throwException("请指定FTP监听端口");
		}
		if (NumberTools.isZero(conf.getPortStart())) {
			conf.setPortStart(12500);
		}
		if (NumberTools.isZero(conf.getPortEnd())) {
			conf.setPortEnd(15500);
		}
		/** 判断随机端口数范围是否足够 */
		if ((conf.getPortEnd() - conf.getPortStart()) < 500) {
			BaseException.throwException("文件传输随机端口数范围必须大于500个端口");
		}
		try {
			File tagpath = new File(conf.getPath());
			// An existing target counts as already installed and returns quietly, although the
			// outer finally still deletes the package.
			if (tagpath.exists()) {
				/** 已经安装 */
				return;
			}
			/** 判断父目录是否存在 */
			if (!tagpath.getParentFile().exists()) {
				BaseException.throwException("文件服务路径[{}]不存在", conf.getPath());
			}
			/** 判断安装包的情况 */
			File istpack = new File(installPackPath);
			if (null == istpack || !istpack.exists()) {
				BaseException.throwException("安装包[{}]文件不存在", installPackPath);
			}
			// With the package at /tmp/x/pack.zip and path /opt/fs, the package unzips into
			// /tmp/x/fs.
			File newpath = new File(istpack.getParent(), tagpath.getName());
			try {
				/** 创建临时文件夹 */
				newpath.mkdirs();
				/** 解压缩文件 */
				boolean unzipped = Zip.unzip(installPackPath, newpath.getPath());
				if (!unzipped) {
					BaseException.throwException("解压缩文件失败，请检查服务器磁盘状况");
				}
				/** 修改配置文件 */
				buildConfigFile(newpath.getPath(), conf);
				/** 将解压好的目录文件拷贝到安装目录 */
				FileUtil.copyDir(newpath.getPath(), tagpath.getPath());
			} catch (Exception e) {
				// Any failure while unzipping, writing the config or copying is rethrown with the
				// install message, and the firewall step is skipped.
				BaseException.throwException("安装文件服务失败：{}", e.getMessage());
			} finally {
				/** 删除临时文件夹 */
				FileUtil.deleteDir(newpath);
			}
			/** 增加防火墙配置 */
			LinuxTools.firewallAdd(String.valueOf(conf.getPort()), SOCKET_TYPE.TCP);
		} finally {
			/** 删除安装包 */
			File rf = new File(installPackPath);
			// This deletes the package's whole parent directory, not only the zip file.
			FileUtil.deleteDir(rf.getParentFile());
		}

	}

	/**
	 * 
	 * 修改配置文件中的ftp端口<br>
	 * 
	 * @param home
	 * @param conf
	 */
	private static void buildConfigFile(String home, FileServiceBean conf) {
		// The config path is relative to the unzipped root, the same file that checkWebInfo looks
		// for when removing.
		String confile = String.format("%s/WEB-INF/classes/config/fs-config.properties", home);
		File cf = new File(confile);
		Properties props = new Properties();
		try {
			try (FileReader reader = new FileReader(cf)) {
				props.load(reader);
			}
			/** 覆盖ftp端口配置 */
			props.put("ftp.port", conf.getPort().toString());
			/** 覆盖随机端口范围 */
			props.put("ftp.random-port", (conf.getPortStart() + "-" + conf.getPortEnd()));
			// store rewrites the whole file, so the original comments and key order are lost.
			try (FileWriter writer = new FileWriter(cf)) {
				props.store(writer, "");
			}
		} catch (Exception e) {
			BaseException.throwException("修改文件服务配置文件失败：{}", e.getMessage());
		}
	}

	public static void main(String[] args) {
		String sourceDir = "D:\\temp\\TxGameDownload";
		String targetDir = "D:\\temp\\game";
		FileUtil.copyDir(sourceDir, targetDir);
	}

	/**
	 * 
	 * 卸载文件服务<br>
	 * 
	 * @param path
	 */
	public static void remove(String path) {
		// A path that does not exist is treated as already removed.
		File file = new File(path);
		if (!file.exists()) {
			return;
		}
		// Deletion is refused unless the directory contains META-INF and a WEB-INF that holds the
		// service config file.
		if (!isFileServicePack(path)) {
			BaseException.throwException("请指定要删除的文件服务地址");
		}
		FileUtil.deleteDir(file);
	}

	private static boolean isFileServicePack(String path) {
		List<File> files = FileUtil.getFiles(path);
		boolean isHaveMetaInfo = false;
		boolean isHaveWebInfo = false;
		for (File file : files) {
			if (StringUtil.equals(file.getName(), "META-INF")) {
				isHaveMetaInfo = true;
			} else if (StringUtil.equals(file.getName(), "WEB-INF")) {
				// WEB-INF counts only when classes/config/fs-config.properties exists inside it.
				isHaveWebInfo = checkWebInfo(file);
			}
		}
		return isHaveMetaInfo && isHaveWebInfo;
	}

	private static boolean checkWebInfo(File d) {
		String config = String.format("%s/classes/config/fs-config.properties", d.getPath());
		File file = new File(config);
		return file.exists(); 
	}
}
