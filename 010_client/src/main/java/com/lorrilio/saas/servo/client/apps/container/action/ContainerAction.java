/*
 * Starts, stops and deletes an installed container for the center, and each endpoint answers
 * through the inherited result(...). Start returns at once because the script is detached. Stop
 * blocks until the script ends. Delete judges success by whether the directory is still there.
 */
package com.lorrilio.saas.servo.client.apps.container.action;

import com.lorrilio.framework.boot.utils.exception.BaseException;
import com.lorrilio.framework.boot.utils.utils.files.FileUtil;
import com.lorrilio.saas.servo.client.apps.command.action.BaseCmdAction;
import com.lorrilio.saas.servo.client.apps.command.tools.CmdTools;
import com.lorrilio.saas.servo.client.apps.server.info.ServerInfo;
import com.lorrilio.saas.servo.client.apps.server.tools.ServerTools;
import com.lorrilio.saas.servo.client.apps.server.tools.system.LinuxTools;

import java.io.File;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 容器(安装目录 + 启停脚本)的启动、停止、删除(ContainerApi)；日志由 command/file/readFileEndLines 读取
 */
@Controller
@ResponseBody
@RequestMapping("/servo/client/container/*")
public class ContainerAction extends BaseCmdAction {

	/**
	 * 后台运行启动脚本，不等待(脚本可能在前台运行服务)
	 */
	@RequestMapping("start.htm")
	public String start(String startShellPath) {
		return result(() -> {
			if (ServerInfo.isWindows()) {
				// The empty "" is the window title for start, so the quoted script path is read as
				// the program.
				ServerTools.exeCmd(String.format("start \"\" \"%s\"", startShellPath));
			} else {
				// The script is made executable first and then run as the run user; nohup, output
				// sent to /dev/null and the trailing & let the call return at once.
				LinuxTools.chmodRunAuth(startShellPath);
				CmdTools.exeAsRunUser(String.format("nohup %s > /dev/null 2>&1 &", startShellPath));
			}
			return true;
		});
	}

	/**
	 * 运行停止脚本并等待其结束
	 */
	@RequestMapping("stop.htm")
	public String stop(String stopShellPath) {
		return result(() -> {
			if (ServerInfo.isWindows()) {
				ServerTools.exeCmd(String.format("\"%s\"", stopShellPath));
			} else {
				LinuxTools.chmodRunAuth(stopShellPath);
				CmdTools.exeAsRunUser(stopShellPath);
			}
			return true;
		});
	}

	/**
	 * 删除安装目录；中心不读应答数据，删不掉作为错误应答
	 */
	@RequestMapping("delete.htm")
	public String delete(String installPath) {
		return result(() -> {
			FileUtil.deleteDir(installPath);
			// The outcome of deleteDir is not looked at; this existence check decides, so a
			// directory that is only partly deleted still gives an error reply.
			if (new File(installPath).exists()) {
				BaseException.throwException("删除目录[{}]失败", installPath);
			}
			return true;
		});
	}
}
