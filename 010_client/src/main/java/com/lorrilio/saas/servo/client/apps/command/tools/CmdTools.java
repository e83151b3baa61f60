/*
 * Shared helpers for center commands: path maps "@name" into the client temp directory, and
 * exeAsRunUser runs a command, wrapping it in su when the client runs as root.
 */
package com.lorrilio.saas.servo.client.apps.command.tools;

import com.lorrilio.saas.servo.client.apps.server.tools.ServerTools;
import com.lorrilio.saas.servo.common.FileUploadUtils;

/**
 * 中心下发命令的公用方法
 */
public class CmdTools {

	/**
	 * "@名称" 指客户端临时目录下的文件(不可超出临时目录)，其他原样返回
	 */
	public static String path(String path) {
		// For example "@a.log" resolves through getTempFilePath("a.log"); null and strings without
		// a leading @ come back unchanged.
		return null != path && path.startsWith("@") ? FileUploadUtils.getTempFilePath(path.substring(1)) : path;
	}

	/**
	 * 执行命令；以root运行时切换到应用运行用户执行(同 GusenTools.start)
	 */
	public static String exeAsRunUser(String cmd) {
		if (ServerTools.isRootUser) {
			cmd = String.format("su - %s -c \"%s\"", ServerTools.runUserName, cmd);
		}
		return ServerTools.exeCmd(cmd);
	}
}
