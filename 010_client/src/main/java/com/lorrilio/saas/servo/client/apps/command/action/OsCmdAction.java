/*
 * Runs firewall, ownership and restart commands sent by the center on this host. Each endpoint
 * hands a lambda to the inherited result(...), and each choice of tool goes by
 * ServerInfo.isWindows(). The upgrade endpoint first points the Windows service at the new start
 * jar and then takes the same restart path as restartThisService, so both end in restart().
 */
package com.lorrilio.saas.servo.client.apps.command.action;

import com.lorrilio.saas.servo.api.bean.SOCKET_TYPE;
import com.lorrilio.saas.servo.client.apps.server.info.ServerInfo;
import com.lorrilio.saas.servo.client.apps.server.tools.ServerTools;
import com.lorrilio.saas.servo.client.apps.server.tools.system.LinuxTools;
import com.lorrilio.saas.servo.client.apps.server.tools.system.WindowsTools;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 中心下发的系统命令(OsCmdApi)，结果在 data.result
 */
@Controller
@ResponseBody
@RequestMapping("/servo/client/command/shell/*")
public class OsCmdAction extends BaseCmdAction {

	/**
	 * 开放端口，socketType：TCP(默认)/UDP
	 */
	@RequestMapping("firewallAdd.htm")
	public String firewallAdd(String port, String socketType) {
		return result(() -> {
			if (ServerInfo.isWindows()) {
				// socketType(...) runs inside the lambda, so a bad socketType fails there, before
				// the firewall is touched.
				WindowsTools.firewallAdd(port, socketType(socketType));
			} else {
				LinuxTools.firewallAdd(port, socketType(socketType));
			}
			return true;
		});
	}

	@RequestMapping("firewallDel.htm")
	public String firewallDel(String port, String socketType) {
		return result(() -> {
			if (ServerInfo.isWindows()) {
				WindowsTools.firewallDel(port, socketType(socketType));
			} else {
				LinuxTools.firewallDel(port, socketType(socketType));
			}
			return true;
		});
	}

	/**
	 * 把路径交给应用运行用户，仅在以root运行时(同 FileAction.receive)
	 */
	@RequestMapping("chown.htm")
	public String chown(String path) {
		return result(() -> {
			// On Windows, or when not running as root, nothing changes and the reply is still
			// true.
			if (!ServerInfo.isWindows() && ServerTools.isRootUser) {
				LinuxTools.chown(path, ServerTools.runUserName);
			}
			return true;
		});
	}

	/**
	 * 升级后重启：windows 先把服务配置改为新的启动包
	 */
	@RequestMapping("upgradeThisService.htm")
	public String upgradeThisService(String rand) {
		return result(() -> {
			if (ServerInfo.isWindows()) {
				WindowsTools.changeStartUpJar(rand);
			}
			return restart();
		});
	}

	@RequestMapping("restartThisService.htm")
	public String restartThisService() {
		return result(this::restart);
	}

	private boolean restart() throws Exception {
		if (ServerInfo.isWindows()) {
			WindowsTools.restartThisService();
		} else {
			LinuxTools.restartThisService();
		}
		return true;
	}

	/**
	 * Null gives TCP and "UDP" gives UDP; lowercase or unknown text makes valueOf throw
	 * IllegalArgumentException.
	 */
	private static SOCKET_TYPE socketType(String socketType) {
		return null == socketType ? SOCKET_TYPE.TCP : SOCKET_TYPE.valueOf(socketType);
	}
}
