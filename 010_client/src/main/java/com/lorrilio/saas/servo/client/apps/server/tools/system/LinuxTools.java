/*
 * Collects Linux host information and performs administrative actions by running shell commands
 * through the inherited exeCmd and parsing their text output with regular expressions, and by
 * reading files under /proc and /etc directly. Almost every method is a standalone static call.
 * The shared state is the inherited serverBootTime, which initSystemInfo fills from
 * getSystemStartTime. Firewall changes flow from modifyFirewallPort into firewallAdd or
 * firewallDel, which check protocol and port before composing the firewall-cmd line.
 * restartThisService launches a restart script from a background thread and then ends the JVM.
 */
package com.lorrilio.saas.servo.client.apps.server.tools.system;

import com.lorrilio.framework.boot.utils.exception.BaseException;
import com.lorrilio.framework.boot.utils.utils.StringUtil;
import com.lorrilio.saas.servo.api.bean.SOCKET_TYPE;
import com.lorrilio.saas.servo.api.bean.server.CpuBean;
import com.lorrilio.saas.servo.api.bean.server.FirewallBean;
import com.lorrilio.saas.servo.api.bean.server.NetstatBean;
import com.lorrilio.saas.servo.api.bean.server.ProcessBean;
import com.lorrilio.saas.servo.api.bean.server.ServerUserBean;
import com.lorrilio.saas.servo.client.apps.server.info.ServerInfo;
import com.lorrilio.saas.servo.client.apps.server.tools.ServerTools;
import com.lorrilio.saas.servo.client.apps.server.tools.system.bean.IOAmount;
import com.lorrilio.saas.servo.client.common.utils.ConfigFileUtils;
import com.lorrilio.servo.base.comon.utils.GdFilePath;
import com.lorrilio.servo.base.comon.utils.ServoUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * 类说明：获取linux系统信息
 *
 */
@SuppressWarnings("unchecked")
public class LinuxTools extends ServerTools {

	/**
	 * Not final, so initSystemInfo can recreate it when it finds it null.
	 */
	private static Logger log =  LoggerFactory.getLogger(LinuxTools.class);

	/**
	 * Failures are logged rather than thrown; because getSystemStartTime catches its own errors
	 * and returns null, serverBootTime can end up null.
	 */
	public static void initSystemInfo() {

		try {
			if (log == null) {
				log = LoggerFactory.getLogger(LinuxTools.class);
			}

			log.info("开始初始化linux系统信息...");
			// 获取系统启动时间
			serverBootTime = getSystemStartTime();
			log.info("初始化linux系统信息成功...");
		} catch (Exception e) {
			log.error("初始化系统信息失败：{}", e.getMessage());
		}

	}

	/**
	 * Estimates boot time as the current time minus the uptime reported by the uptime command, to
	 * minute precision; returns null when the output does not match or parsing fails.
	 */
	public static Date getSystemStartTime() {

		try {
			String uptimeOutput = ServerTools.exeCmd("uptime");
			int days = 0, hours = 0, minutes = 0;
			if (uptimeOutput.contains("day")) {
				// Group 2 only captures the optional plural "s", so hours and minutes sit in
				// groups 3 and 4, or minutes alone in group 5; "up 3 days, 4:05," gives 3, 4, 5
				// and "up 1 day, 12 min" gives 1, 0, 12.
				Matcher match = Pattern.compile("up\\s*(\\d+)\\s*day(|s),\\s*(?:(\\d+):(\\d+)|(\\d+)\\s*min)").matcher(uptimeOutput);
				if (!match.find()) {
					return null;
				}

				days = Integer.parseInt(match.group(1));
				hours = match.group(3) != null ? Integer.parseInt(match.group(3)) : 0;
				minutes = Integer.parseInt(match.group(4) != null ? match.group(4) : match.group(5));
			} else {
				// Without a day count, "up 2:30," fills groups 1 and 2 while "up 7 min" fills only
				// group 3.
				Matcher match = Pattern.compile("up\\s*(?:(\\d+):(\\d+)|(\\d+)\\s*min)").matcher(uptimeOutput);
				if (!match.find()) {
					return null;
				}

				hours = match.group(1) != null ? Integer.parseInt(match.group(1)) : 0;
				minutes = Integer.parseInt(match.group(2) != null ? match.group(2) : match.group(3));
			}

			// For 3 days 4:05 this is 259200 + 14400 + 300 = 273900 seconds; the product is
			// computed in int, and the long literal below makes the millisecond conversion long.
			long uptimeSeconds = days * 24 * 3600 + hours * 3600 + minutes * 60;
			return new Date(System.currentTimeMillis() - (uptimeSeconds * 1000l));
		} catch (Exception e) {
			log.error("获取系统启动时间失败：{}", e.getMessage());
		}

		return null;

	}

	/**
	 * TCP and UDP map to the protocol suffix firewall-cmd expects; any other type goes to
	 * BaseException.throwException before the port is checked.
	 */
	public static void firewallAdd(String port, SOCKET_TYPE type) {

		String ty = null;
		if (type == SOCKET_TYPE.TCP) {
			ty = "tcp";
		} else if (type == SOCKET_TYPE.UDP) {
			ty = "udp";
		} else {
			BaseException.throwException("协议类型错误");
		}

		checkPort(port);

		// The rule is written to the permanent configuration, and the && makes the reload that
		// applies it run only when the add command succeeds.
		String cmd = "firewall-cmd --permanent --zone=public --add-port=%s/%s && firewall-cmd --reload";
		cmd = String.format(cmd, port, ty);

		exeCmd(cmd);

	}

	public static void firewallDel(String port, SOCKET_TYPE type) {

		String ty = null;
		if (type == SOCKET_TYPE.TCP) {
			ty = "tcp";
		} else if (type == SOCKET_TYPE.UDP) {
			ty = "udp";
		} else {
			BaseException.throwException("协议类型错误");
		}

		checkPort(port);

		// Mirrors firewallAdd with --remove-port, using the same protocol mapping and port check.
		String cmd = "firewall-cmd --permanent --zone=public --remove-port=%s/%s && firewall-cmd --reload";
		cmd = String.format(cmd, port, ty);

		exeCmd(cmd);
	}

	private static void checkPort(String port) {

		// 端口格式：portid[-portid]
		if (port == null || !Pattern.matches("\\d+(-\\d+)?", port)) {
			BaseException.throwException("端口格式错误");
		}
	}

	/**
	 * 关闭selinux
	 */
	public static void closeSelinux() {

		// Returns without changes on Windows.
		if (ServerInfo.isWindows()) {
			return;
		}

		// 修改
		String config = "/etc/selinux/config";
		Map<String, String> configMap = new HashMap<>();
		configMap.put("SELINUX", "disabled");
		// Rewrites the SELINUX key in the config file through ConfigFileUtils, using the map as
		// key-to-value edits.
		ConfigFileUtils.editConfigFile(config, configMap);

	}

	public static String getOsVersionName() {

		try {
			// debian ubuntu centos redhat
			if (isFileExist("/etc/redhat-release")) {

				String v = exeCmd("cat /etc/redhat-release").toLowerCase();
				if (v.contains("centos")) {
					return "centos";
				} else {
					return "redhat";
				}
			}

			// Falls back to /etc/issue and then to /proc/version, checking the same names in the
			// same order; null means no source matched or a command failed.
			String v = exeCmd("cat /etc/issue").toLowerCase();
			if (v.contains("debian")) {
				return "debian";
			} else if (v.contains("ubuntu")) {
				return "ubuntu";
			} else if (v.contains("centos")) {
				return "centos";
			} else if (v.contains("red hat") || v.contains("redhat")) {
				return "redhat";
			}

			v = exeCmd("cat /proc/version").toLowerCase();
			if (v.contains("debian")) {
				return "debian";
			} else if (v.contains("ubuntu")) {
				return "ubuntu";
			} else if (v.contains("centos")) {
				return "centos";
			} else if (v.contains("red hat") || v.contains("redhat")) {
				return "redhat";
			}

		} catch (Exception e) {
			log.error("获取linux发行版本失败：{}", e.getMessage());
		}

		return null;

	}

	public static boolean addGroup(String group) {

		// Anchoring with ^ and ":" matches the whole group name in the first field, so "web" does
		// not match "webadmin"; returns true only when groupadd was issued.
		if (StringUtil.isBlank(exeCmd("cat /etc/group|grep ^" + group + ":"))) {
			exeCmd("groupadd " + group);
			return true;
		}

		return false;
	}

	public static boolean addUser(String group, String user) {

		if (StringUtil.isBlank(exeCmd("cat /etc/passwd|grep ^" + user + ":"))) {
			// Creates a system account (-r) whose primary group is the given one, and useradd
			// requires that group to exist, so addGroup usually runs first.
			exeCmd("useradd -r -g " + group + " " + user);
			return true;
		}

		return false;
	}

	public static void chmodRunAuth(String file) {

		exeCmd(String.format("chmod u+x %s", file));
	}

	public static void chown(String fileName, String user) {

		// Sets owner and group to the same name, recursively for directories.
		String cmd = "chown -R %s:%s %s";
		cmd = String.format(cmd, user, user, fileName);

		exeCmd(cmd);
	}

	public static void restartThisService() {

		// The run path is read on the calling thread, and the script and its log are placed there.
		String path = GdFilePath.getRunPath();
		// 先起一个新线程，启动另一个进程，再杀当前进程
		new Thread(() -> {
			File shellfile = new File(path, ".restart.sh");
			String shell = shellfile.getPath();
			if (!shellfile.exists()) {
				// The script is written only when absent, so an existing .restart.sh is reused
				// unchanged.
				ServerTools.writeFile(shell, "./service.sh stop\n./service.sh start", false);
				LinuxTools.chmodRunAuth(shell);
			}

			String cmd = String.format("%s/.restart.sh > .start.log", path);
			String[] arr = new String[] { "/bin/sh", "-c", cmd };

			log.info("开始启动服务[{}]...", cmd);
			try {
				// The working directory is the run path, so the relative ./service.sh and
				// .start.log resolve there.
				Runtime.getRuntime().exec(arr, null, new File(path));
			} catch (Exception e) {
				log.error(e.getMessage(), e);
			}

			// 结束当前进程，由重启脚本重新启动服务
			System.exit(0);

		}).start();
	}

	public static IOAmount getNetFlow(String ip) {

		String result = ServerTools.exeCmd("ifconfig");

		// 匹配
		String regExp = String.format("inet\\s+(%s)", ip.replace(".", "\\."));
		regExp += "[^\\n]+\\n([^\\n]+\\n){0,3}\\s*RX\\s+packets\\s+\\d+\\s+bytes\\s+(\\d+)[\\s\\S]*?TX\\s+packets\\s+\\d+\\s+bytes\\s+(\\d+)";
		Matcher match = Pattern.compile(regExp).matcher(result);
		// Newer ifconfig output: group 3 is RX bytes and group 4 is TX bytes, found within three
		// lines after the inet line; transmitted bytes are passed first.
		if (match.find()) {

			return new IOAmount(Long.valueOf(match.group(4)), Long.valueOf(match.group(3)));
		}

		// 匹配旧版ifconfig格式(inet addr:)
		regExp = String.format("inet\\s+((addr:\\s*)|)(%s)", ip.replace(".", "\\."));

		regExp += "[^\\n]+\\n([^\\n]+\\n){0,5}\\s*RX\\s+bytes:\\s*(\\d+)[\\s\\S]*?TX\\s+bytes:\\s*(\\d+)";
		match = Pattern.compile(regExp).matcher(result);
		if (match.find()) {

			return new IOAmount(Long.valueOf(match.group(6)), Long.valueOf(match.group(5)));
		}

		return null;

	}

	/**
	 * 获取当前登录用户
	 *
	 */
	public static List<ServerUserBean> getServerUsers() {

		List<ServerUserBean> users = new ArrayList<>();
		// Fixes the locale so the date column has the shape the "yyyy-MM-dd HH:mm" parse below
		// expects.
		String result = ServerTools.exeCmd("LANG=en_US.UTF-8 who");
		// Only sessions ending in a parenthesised dotted numeric address match, so console logins
		// without a remote IP are not listed.
		Matcher match = Pattern.compile("\\s*(\\w+)\\s*[\\w/]+\\s*([\\d-]+\\s\\d+:\\d+)\\s*\\(([\\d\\.]+)\\)")
				.matcher(result);
		while (match.find()) {
			ServerUserBean user = new ServerUserBean();
			user.setUserName(match.group(1));
			try {
				// A parse failure is logged and the user is still added, with no login time set.
				user.setLoginTime(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(match.group(2)));
			} catch (ParseException e) {
				log.error(e.getMessage());
			}

			user.setLoginIP(match.group(3));

			users.add(user);
		}

		return users;

	}

	public static Properties parseOsReleaseFile() {

		if (!isFileExist("/etc/os-release")) {
			return null;
		}

		Properties p = new Properties();
		// Properties.load reads KEY=value lines but keeps any surrounding quotes in the values;
		// null is returned if the file is missing or reading fails.
		try (FileInputStream in = new FileInputStream(new File("/etc/os-release"))) {
			p.load(in);
			return p;
		} catch (IOException e) {
		}

		return null;
	}

	public static CpuBean getCpuInfo() {

		CpuBean cpuBean = new CpuBean();
		String result = exeCmd("cat /proc/cpuinfo");

		Map<String, String> cpuInfo = new HashMap<>();

		for (String line : result.split("\\n")) {

			// Lines with no colon, with more than one colon, or with an empty value are skipped.
			// On a multi-processor host later blocks overwrite earlier keys, so the values come
			// from the last listed processor.
			String[] split = line.split(":");
			if (split.length == 2) {
				cpuInfo.put(split[0].trim(), split[1].trim());
			}

		}

		cpuBean.setModel(cpuInfo.get("model name"));

		// A missing key defaults to "0" instead of failing on a null parse.
		cpuBean.setCores(Integer.valueOf(StringUtil.defaultIfBlank(cpuInfo.get("cpu cores"), "0")));

		cpuBean.setLogicalProcessors(Integer.valueOf(StringUtil.defaultIfBlank(cpuInfo.get("siblings"), "0")));

		cpuBean.setMaxClockSpeed(Double.valueOf(StringUtil.defaultIfBlank(cpuInfo.get("cpu MHz"), "0")));
		cpuBean.setCurrentClockSpeed(Double.valueOf(StringUtil.defaultIfBlank(cpuInfo.get("cpu MHz"), "0")));

		return cpuBean;

	}

	/**
	 * 获取系统负载
	 */
	public static double[] getSystemLoadAverage() {

		// Holds the 1, 5 and 15 minute load averages; all stay 0 when the output has no match, as
		// in "load average: 0.15, 0.20, 0.25".
		double[] arr = { 0d, 0d, 0d };

		String result = exeCmd("uptime");

		Matcher match = Pattern.compile("load\\s*average\\s*:\\s*([\\d\\.]+)\\s*,\\s*([\\d\\.]+)\\s*,\\s*([\\d\\.]+)")
				.matcher(result);

		if (match.find()) {
			arr[0] = Double.parseDouble(match.group(1));
			arr[1] = Double.parseDouble(match.group(2));
			arr[2] = Double.parseDouble(match.group(3));
		}

		return arr;

	}

	public static List<FirewallBean> getFirewallList() {

		List<FirewallBean> list = new ArrayList<>();

		String str = exeCmd("firewall-cmd --list-ports");

		// Output looks like "80/tcp 8000-8100/udp"; each entry becomes a rule named like "TCP_80"
		// with state 1.
		String[] rules = str.split("\\s+");

		for (String rule : rules) {

			String[] items = rule.split("/");
			// 跳过空输出等不含协议的项
			if (items.length < 2) {
				continue;
			}

			FirewallBean firewall = new FirewallBean();

			firewall.setLocalPort(items[0]);
			firewall.setState(1);
			firewall.setProtocol(items[1].toUpperCase());

			firewall.setRuleName(String.format("%s_%s", firewall.getProtocol(), firewall.getLocalPort()));

			list.add(firewall);

		}

		return list;

	}

	public static void modifyFirewallPort(String port, int type, int optType) {

		// Type 1 means TCP and any other value UDP.
		SOCKET_TYPE protocol = type == 1 ? SOCKET_TYPE.TCP : SOCKET_TYPE.UDP;
		// 1 启用，2 移除
		if (optType == 1) {
			firewallAdd(port, protocol);
		} else if (optType == 2) {
			firewallDel(port, protocol);
		} else {
			BaseException.throwException("无效的操作类型{}", optType);
		}

	}

	public static List<ProcessBean> getProcessList() {

		List<ProcessBean> list = new ArrayList<>();

		// Sorted by memory use descending, and the list keeps that order.
		String tasks = exeCmd("ps -eo pid,ppid,pcpu,pmem,rss,nlwp,user,state,start,cmd --sort=-pmem");

		// The lookbehind on a newline skips the header row. The start column accepts clock times
		// like 10:15:30 or a month and day like "Mar 05". Group 11 is the full command line.
		String regExp = "(?<=\\n)\\s*(\\d+)\\s+(\\d+)\\s+([\\d\\.]+)\\s+([\\d\\.]+)\\s+(\\d+)\\s+(\\d+)\\s+(\\S+)\\s+(\\S+)\\s+(([0-9:]+|[A-Z][a-z]+\\s\\d\\d)+)\\s+([^\\n]+)(\\n|$)";
		Matcher match = Pattern.compile(regExp).matcher(tasks);
		while (match.find()) {
			ProcessBean process = new ProcessBean();
			process.setPid(Integer.valueOf(match.group(1)));
			process.setPpid(Integer.valueOf(match.group(2)));
			process.setCpuUsedPercent(Double.parseDouble(match.group(3)));
			String memUsed = "0";

			// RSS is in kilobytes; zero leaves the display text "0", otherwise it is formatted
			// bytes plus the %MEM figure, such as 2048 KB with "0.5" giving formatBytes(2097152)
			// followed by " (0.5 %)".
			int memUsedKB = Integer.valueOf(match.group(5));
			if (memUsedKB > 0) {
				memUsed = String.format("%s (%s %%)", ServoUtils.formatBytes(memUsedKB * 1024L), match.group(4));
			}

			process.setMemoryUsed(memUsed);
			process.setMemoryUsedKB(memUsedKB);

			process.setThreads(Integer.parseInt(match.group(6)));
			process.setUser(match.group(7));
			process.setState(match.group(8));
			process.setStartTime(match.group(9));
			process.setName(getProcessNameFromCmd(match.group(11)));
			process.setCommand(match.group(11));

			list.add(process);

		}

		String[] taskArr = tasks.trim().split("\n");

		for (int i = 0; i < taskArr.length; i++) {
			if (i == 0) {
				continue;
			}

			String task = taskArr[i].trim();

			String[] items = task.split("\\s+", 10);
			if (items.length != 10) {
				continue;
			}

		}

		return list;

	}

	public static List<NetstatBean> getNetstatList() {

		List<NetstatBean> list = new ArrayList<>();

		// 非root运行时netstat会在stderr提示看不到其他用户的进程，exeCmd会把它当成失败
		String tasks = exeCmd("netstat -tunlp 2>/dev/null");

		// Groups are protocol, receive and send queues, local address, foreign address, state
		// (empty for UDP rows), pid and program. Rows showing "-" instead of pid/program do not
		// match and are left out.
		Matcher match = Pattern
				.compile("(?<=\\n)\\s*(\\S+)\\s+(\\S+)\\s+(\\S+)\\s+(\\S+)\\s+(\\S+)\\s+(\\S+|)\\s+(\\d+)/([^\\n]+)(\\n|$)")
				.matcher(tasks);

		while (match.find()) {
			NetstatBean net = new NetstatBean();
			String programName = match.group(8);
			programName = programName != null ? programName.trim() : programName;

			net.setPid(Integer.valueOf(match.group(7)));
			net.setProgramName(programName);
			// tcp
			net.setProtocol(match.group(1));
			net.setLocalAddress(match.group(4));
			// 0.0.0.0:*
			net.setRemoteAddress(match.group(5));
			net.setState(match.group(6));

			list.add(net);

		}

		return list;

	}

	public static int getFileOpenNum(String pid) {

		// Counts the entries in the process's fd directory; a missing directory or blank output
		// gives 0.
		String path = String.format("/proc/%s/fd", pid);

		if (!isFileExist(path)) {
			return 0;
		}

		String numStr = exeCmd(String.format("ls %s | wc -l", path));
		if (StringUtil.isBlank(numStr)) {
			return 0;
		}

		return Integer.parseInt(numStr);
	}
	/**
	 * 获取当前空闲内存
	 */
	public static long getFreeMemory() {

		try (BufferedReader br = new BufferedReader(new FileReader("/proc/meminfo"))) {
			String line;
			long totalMem = 0, freeMem = 0, buffers = 0, cached = 0;
			// The "Cached:" prefix does not match "SwapCached:", because startsWith checks from
			// the first character.
			while ((line = br.readLine()) != null) {
				if (line.startsWith("MemTotal:")) {
					totalMem = parseMemValue(line);
				} else if (line.startsWith("MemFree:")) {
					freeMem = parseMemValue(line);
				} else if (line.startsWith("Buffers:")) {
					buffers = parseMemValue(line);
				} else if (line.startsWith("Cached:")) {
					cached = parseMemValue(line);
				}
			}
			
			// Reports free plus buffers plus cached, in bytes; for example 1000 + 200 + 800 kB
			// gives 2000 kB, which is 2048000 bytes. Any failure yields 0.
			return freeMem + buffers + cached;
			
		} catch (Exception e) {
			log.info("获取linux空闲内存失败：{}", e.getMessage());
		}

		return 0L;
	}
	
	private static long parseMemValue(String line) {
        // Keeps only the digits, so "MemFree:   123456 kB" becomes 123456 and then 126418944
        // bytes.
        String value = line.replaceAll("[^0-9]", "");
        // 转换为字节单位
        return Long.parseLong(value) * 1024;
    }

}
