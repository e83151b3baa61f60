/*
 * Attaches the Arthas tool to a running application, found through the process id recorded in its
 * install directory, and returns the ip and the port a console connects to. It needs
 * arthas-boot.jar in the arthas folder of the run path. Ports are kept per process id in a static
 * map, so a later attach to the same process reuses the stored port while something still answers
 * on it; otherwise a new free port is chosen and the attach command runs again.
 */
package com.lorrilio.saas.servo.client.apps.arthas.tools;

import com.lorrilio.framework.boot.utils.exception.BaseException;
import com.lorrilio.framework.boot.utils.utils.StringUtil;
import com.lorrilio.saas.servo.api.bean.arthas.ArthasBean;
import com.lorrilio.saas.servo.client.apps.command.tools.CmdTools;
import com.lorrilio.saas.servo.client.apps.gusen.tools.GusenTools;
import com.lorrilio.saas.servo.client.apps.server.tools.ServerTools;
import com.lorrilio.servo.base.comon.utils.GdFilePath;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Arthas：客户端运行目录下的 arthas 目录(arthas-packaging 的 bin 包解压)，
 * 附加到应用(安装目录下 tomcat.pid 记的进程)，网页控制台 ws://ip:端口/ws
 */
public class ArthasTools {

	/** 已附加的进程 → 网页控制台端口；再次附加同一进程时 arthas 沿用首次的端口 */
	private static final Map<String, Integer> ports = new ConcurrentHashMap<>();

	public static ArthasBean attach(String ip, String path) {
		String pid = GusenTools.getTomcatPID(path);
		// The pid text may carry whitespace or a line break, so it is trimmed before it becomes
		// the map key and the command argument.
		pid = null == pid ? null : pid.trim();
		if (StringUtil.isNull(pid)) {
			BaseException.throwException("没有找到应用[{}]的进程号，应用是否已启动？", path);
		}
		File home = new File(GdFilePath.getRunPath(), "arthas");
		if (!new File(home, "arthas-boot.jar").exists()) {
			BaseException.throwException("服务器上没有安装Arthas[{}]", home.getPath());
		}
		Integer port = ports.get(pid);
		if (null == port || !isListen(ip, port)) {
			// ip goes unquoted into a shell command line, so only letters, digits and the
			// characters . : % _ - are accepted.
			if (null == ip || !ip.matches("[A-Za-z0-9.:%_-]+")) {
				BaseException.throwException("目标IP[{}]不合法", ip);
			}
			// The first free port is the HTTP port that is stored and returned; the second is
			// passed as the telnet port only on the command line.
			port = ServerTools.getFreePort();
			String cmd = String.format("%s -jar %s/arthas-boot.jar --arthas-home %s --attach-only --target-ip %s"
					+ " --http-port %d --telnet-port %d %s 2>&1", ServerTools.getJavaExePath(), home.getPath(),
					home.getPath(), ip, port, ServerTools.getFreePort(), pid);
			String out = CmdTools.exeAsRunUser(cmd);
			// stderr is merged into the output by 2>&1; unless the output contains success, the
			// whole of it becomes the error message.
			if (!out.contains("success")) {
				BaseException.throwException("附加Arthas失败：{}", out);
			}
			ports.put(pid, port);
		}
		ArthasBean bean = new ArthasBean();
		bean.setTargetIp(ip);
		bean.setTelnetPort(port);
		return bean;
	}

	/**
	 * True when a TCP connection to ip:port opens within 2 seconds; any failure, a timeout
	 * included, counts as not listening.
	 */
	private static boolean isListen(String ip, int port) {
		try (Socket s = new Socket()) {
			s.connect(new InetSocketAddress(ip, port), 2000);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
