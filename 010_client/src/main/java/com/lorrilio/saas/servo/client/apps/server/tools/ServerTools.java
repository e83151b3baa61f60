/*
 * Gives a server agent static helpers for the local machine: file work, user creation, shell
 * commands, reboot and kill, ping, and lookups of users, network traffic, CPU, network cards,
 * firewall rules, processes and ports. Where Windows and Linux differ, a method checks ServerInfo
 * and hands off to WindowsTools or LinuxTools. The static initializer runs the matching
 * initSystemInfo once, when the class loads. Command helpers end in runCommand, which returns
 * trimmed stdout or reports stderr; most reach it through exeCmd, which wraps the text in a shell.
 * CPU and network card data are cached after the first lookup, and getNetIO keeps the previous
 * traffic sample in static fields to turn totals into per-second rates.
 */
package com.lorrilio.saas.servo.client.apps.server.tools;

import com.lorrilio.framework.boot.utils.exception.BaseException;
import com.lorrilio.framework.boot.utils.utils.StringUtil;
import com.lorrilio.framework.boot.utils.utils.files.FileUtil;
import com.lorrilio.saas.servo.api.bean.server.CpuBean;
import com.lorrilio.saas.servo.api.bean.server.FirewallBean;
import com.lorrilio.saas.servo.api.bean.server.NetBean;
import com.lorrilio.saas.servo.api.bean.server.NetstatBean;
import com.lorrilio.saas.servo.api.bean.server.ProcessBean;
import com.lorrilio.saas.servo.api.bean.server.ServerUserBean;
import com.lorrilio.saas.servo.client.apps.server.info.ServerInfo;
import com.lorrilio.saas.servo.client.apps.server.tools.system.LinuxTools;
import com.lorrilio.saas.servo.client.apps.server.tools.system.WindowsTools;
import com.lorrilio.saas.servo.client.apps.server.tools.system.bean.IOAmount;
import com.lorrilio.saas.servo.client.apps.server.tools.system.bean.NetIO;
import com.lorrilio.servo.core.common.utils.ClientUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerTools {
	protected static Logger log = LoggerFactory.getLogger(ServerTools.class);
	/** 当前运行用户 */
	public static String runUserName = "guthon";
	/** 当前用户是否为root */
	public static boolean isRootUser = true;
	/** 服务器启动时间 */
	protected static Date serverBootTime;
	/**
	 * Filled on the first getCpuInfo call and kept for every later call.
	 */
	private static CpuBean cpuInfo;
	/** 网络流量信息统计 */
	private static IOAmount netBytes;
	/**
	 * Time in milliseconds of the previous getNetIO sample, paired with netBytes to measure the
	 * interval.
	 */
	private static long netDifTime;
	/**
	 * Built once by getNetList; it stays null until that first call.
	 */
	private static List<NetBean> netList;

	static {
		// Runs once, before any static method here can be used, so the platform tools are set up
		// before the first delegated call.
		if (ServerInfo.isWindows()) {
			WindowsTools.initSystemInfo();
		} else {
			LinuxTools.initSystemInfo();
		}
	}

	// ********************************************文件****************************************************

	/**
	 * 创建目录
	 * 
	 * @param path 目录路径
	 */
	public static boolean mkDir(String path) {
		File file = new File(path);
		// An existing path counts as success only when it is a directory; a plain file with that
		// name gives false and is left untouched.
		if (file.exists()) {
			if (file.isDirectory()) {
				return true;
			} else {
				return false;
			}
		} else {
			// mkdirs also creates any missing parent directories.
			return file.mkdirs();
		}
	}

	/**
	 * 文件或目录是否存在
	 * 
	 * @param path 文件或目录路径
	 */
	public static boolean isFileExist(String path) {
		return new File(path).exists();
	}

	/**
	 * 创建父目录
	 * 
	 * @param path 文件路径
	 */
	public static boolean mkParentDir(String path) {
		return mkDir(new File(path).getParentFile().getAbsolutePath());
	}

	/**
	 * 删除文件
	 * 
	 * @param path 文件路径
	 */
	public static boolean delFile(String path) {
		return (new File(path)).delete();
	}

	public static void copyFile(String source, String target) {
		File sourceFile = new File(source);
		File targetFile = new File(target);
		// The target must not exist beforehand, so copyFile never overwrites a file.
		if (!sourceFile.exists()) {
			BaseException.throwException("复制失败，原文件{}不存在", source);
		}
		if (targetFile.exists()) {
			BaseException.throwException("复制失败，目标文件[{}]已存在", target);
		}
		FileInputStream foi = null;
		FileOutputStream fos = null;
		try {
			foi = new FileInputStream(sourceFile);
			fos = new FileOutputStream(targetFile);
			int length = 0;
			// Copies in 50 KB chunks, so large files are not loaded into memory whole.
			byte[] b = new byte[1024 * 50];
			while ((length = foi.read(b)) != -1) {
				fos.write(b, 0, length);
				fos.flush();
			}
			fos.flush();
		} catch (Exception e) {
			BaseException.throwException("复制文件失败：{}", e.getMessage(), e);
		} finally {
			// Each stream is closed separately, and close errors are ignored so that one failed
			// close does not skip the other.
			try {
				if (null != foi) {
					foi.close();
				}
			} catch (Exception e) {
			}
			try {
				if (null != fos) {
					fos.close();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 读取文件
	 * 
	 * @param path 文件路径
	 */
	public static String readFile(String path) {
		try {
			return FileUtil.readFileToString(new File(path), "UTF-8");
		} catch (IOException e) {
			BaseException.throwException("读取文件{}失败：{}", path, e.getMessage());
		}
		return null;
	}

	public static List<String> readFileLine(String path, Integer start, Integer end) {
		List<String> list = new LinkedList<>();
		try {
			FileInputStream input = new FileInputStream(path);
			// InputStreamReader without a charset decodes with the platform default encoding.
			BufferedReader reader = new BufferedReader(new InputStreamReader(input));
			int num = 0;
			String line = null;
			while ((line = reader.readLine()) != null) {
				num++;
				if (null != start && num < start) {
					continue;
				}
				if (null != end && num > end) {
					// Reading stops at the first line past end, so later lines are never read.
					break;
				}
				list.add(line);
			}
			input.close();
			reader.close();
			return list;
		} catch (IOException e) {
			BaseException.throwException("读取文件{}失败：", path, e.getMessage());
		}
		return list;
	}

	/**
	 * 从尾部读取指定行数的文件内容
	 */
	public static List<String> readFileEndLines(String logfile, int readLines) {
		File file = new File(logfile);
		if (!file.exists()) {
			log.error("未发现日志文件" + logfile);
			BaseException.throwException("未发现日志文件");
		}
		List<String> result = new ArrayList<>();
		RandomAccessFile fileRead = null;
		try {
			fileRead = new RandomAccessFile(file, "r");
			long length = fileRead.length();
			if (length == 0L) {
				return result;
			} else {
				// The last byte is skipped before the first test, so a trailing newline does not
				// produce an empty last line. Example: for "a\nb\nc\n" with readLines=2, the
				// newline at offset 3 yields "c", the one at offset 1 yields "b", and the result
				// is [b, c].
				long pos = length - 1;
				int count = 0;
				while (pos > 0) {
					pos--;
					fileRead.seek(pos);
					if (fileRead.readByte() == '\n') {
						// RandomAccessFile.readLine reads from the byte after the newline and
						// turns each byte into one char. Re-encoding as ISO-8859-1 recovers the
						// raw bytes, which are then decoded as UTF-8.
						String line = fileRead.readLine();
						// Lines are inserted at the front, so the result keeps file order even
						// though the scan runs backwards.
						result.add(0, new String(line.getBytes("ISO-8859-1"), "utf-8"));
						count++;
						if (count >= readLines) {
							break;
						}
					}
				}
				// When the scan reaches offset 0, the first line has no newline before it, so it
				// is read directly from the start of the file.
				if (pos == 0) {
					fileRead.seek(pos);
					String line = fileRead.readLine();
					result.add(0, new String(line.getBytes("ISO-8859-1"), "utf-8"));
				}
			}
			return result;
		} catch (IOException e) {
			log.error(e.getMessage(), e);
			BaseException.throwException("读取日志文件失败：{}", e.getMessage());
		} finally {
			if (null != fileRead) {
				try {
					fileRead.close();
				} catch (IOException e) {
				}
			}
		}
		return null;
	}

	/**
	 * 写入文件
	 * 
	 * @param path 文件路径
	 * @param data 数据
	 * @param append 是否在文件后追加
	 */
	public static void writeFile(String path, String data, boolean append) {
		File file = new File(path);
		try {
			// Missing parent directories are created first, so writing into a new folder works.
			if (null != file.getParentFile() && !file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			FileUtil.writeStringToFile(file, data, "UTF-8", append);
		} catch (IOException e) {
			BaseException.throwException("写入文件{}失败：", path, e.getMessage());
		}
	}

	/**
	 * 写入文件
	 * 
	 * @param path 文件路径
	 * @param data 数据
	 * @param append 是否在文件后追加
	 */
	public static void writeFile(String path, byte[] data, boolean append) {
		try {
			FileUtil.writeByteArrayToFile(new File(path), data, append);
		} catch (IOException e) {
			BaseException.throwException("写入文件{}失败：", path, e.getMessage());
		}
	}

	// ********************************************用户****************************************************

	/**
	 * 是否存在用户
	 */
	public static boolean isHaveUser(String user) {
		String result = null;
		try {
			// The name is quoted so the shell treats it as a single argument.
			result = exeCmd(String.format("id -u %s", shellQuote(user)));
			if (null == result)
				return false;
			// An output beginning with "id:" counts as no such user. Any exception from
			// runCommand, such as one raised by stderr output, also gives false.
			return !result.toLowerCase().startsWith("id:");
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * 创建用户
	 */
	public static void createUser(String user) {
		String quotedUser = shellQuote(user);
		try {
			// A failed groupadd is ignored, for example when the group already exists, so useradd
			// can still run with that group.
			exeCmd(String.format("groupadd %s", quotedUser));
		} catch (Exception e) {
		}
		// -m creates a home directory, and -g makes the same-named group the user's primary group.
		String cmd = String.format("useradd -m -g%s %s", quotedUser, quotedUser);
		exeCmd(cmd);
	}

	/**
	 * 将参数包装为单引号字符串，防止被shell解析
	 */
	private static String shellQuote(String arg) {
		// Each single quote becomes '\'' (close the quote, add an escaped quote, reopen), so o'b
		// becomes 'o'\''b'. String.valueOf turns a null argument into the text null.
		return "'" + String.valueOf(arg).replace("'", "'\\''") + "'";
	}

	public static void main(String[] args) {
		// Runs a quick echo through exeCmd and prints the trimmed output.
		System.out.println(exeCmd("echo 123"));
	}

	// ********************************************命令****************************************************

	/**
	 * 执行简短的命令，无需后台运行
	 */
	public static String exeCmd(String cmd) {
		// The whole command text is passed to a shell, so it may contain pipes, quotes and
		// redirections.
		String[] arr = ServerInfo.isWindows() ? (new String[] { "cmd", "/c", cmd })
				: (new String[] { "/bin/sh", "-c", cmd });
		return runCommand(arr);
	}

	/**
	 * 按参数数组执行命令
	 */
	private static String runCommand(String[] arr) {
		InputStream is = null;
		InputStream es = null;
		try {
			// Output is decoded with the JVM's filesystem encoding, falling back to utf-8 when
			// that property is absent.
			String charSet = System.getProperty("sun.jnu.encoding", "utf-8");
			Process proc = Runtime.getRuntime().exec(arr);
			is = proc.getInputStream();
			es = proc.getErrorStream();
			// Stderr is read on a separate thread while stdout is read, so neither pipe can fill up.
			// An inner class, not a lambda: the static initializer runs commands, and a lambda's
			// body would wait for that initialization to end.
			final InputStream errStream = es;
			final String[] errHolder = new String[1];
			Thread errReader = new Thread() {
				@Override
				public void run() {
					try {
						errHolder[0] = IOUtils.toString(errStream, charSet);
					} catch (IOException e1) {
						errHolder[0] = e1.getMessage();
					}
				}
			};
			errReader.start();
			String isResult = IOUtils.toString(is, charSet);
			try {
				errReader.join();
			} catch (InterruptedException e1) {
				Thread.currentThread().interrupt();
			}
			String esResult = errHolder[0];
			// Any non-blank stderr is treated as failure, even when stdout also has text.
			// Otherwise trimmed stdout is returned, and empty output falls through to an empty
			// string.
			if (StringUtil.isNotBlank(esResult)) {
				BaseException.throwException(esResult);
			} else if (StringUtil.isNotBlank(isResult)) {
				return isResult.trim();
			}
		} catch (IOException e) {
			BaseException.throwException(e.getMessage());
		} catch (Exception e) {
			// Exceptions whose lowercased, trimmed message starts with "redirecting", "警告" or
			// "warning" are swallowed, and the method returns an empty string; any other exception
			// is rethrown.
			String errMsg = e.getMessage().toLowerCase().trim();
			if (!errMsg.startsWith("redirecting") && !errMsg.startsWith("警告") && !errMsg.startsWith("warning")) {
				throw e;
			}
		} finally {
			try {
				if (null != is)
					FileUtil.close(is);
			} catch (Exception e1) {
			}
			try {
				if (null != es)
					FileUtil.close(es);
			} catch (Exception e1) {
			}
		}
		return "";
	}

	/**
	 * 系统重启
	 */
	public static void restart() {
		if (ServerInfo.isWindows()) {
			// Restarts after a 3-second delay on Windows; the Linux branch reboots at once.
			exeCmd("Shutdown -r -t 3");
		} else {
			exeCmd("reboot");
		}
	}

	/**
	 * 结束进程
	 * 
	 * @param pid 进程id
	 */
	public static void killProcess(long pid) {
		if (ServerInfo.isWindows()) {
			// /T also ends the child processes and /F forces termination; on Linux, kill -9 sends
			// SIGKILL to that pid only.
			exeCmd("taskkill /T /F /PID " + pid);
		} else {
			exeCmd("kill -9 " + pid);
		}
	}

	/**
	 * ping是否能连通
	 * 
	 * @param ip 网络地址
	 * @return true表示正常连接，false表示网络异常
	 */
	public static boolean ping(String ip) {
		String str;
		try {
			String c = "-c";
			if (ServerInfo.isWindows())
				c = "-n";
			// On non-Windows, stderr output or a reported full packet loss counts as failure.
			str = runCommand(new String[] { "ping", ip, c, "1" });
			if (ServerInfo.isWindows()) {
				// 判断windows返回结果，成功时形如
				// 来自 ... 的回复: 字节=32 时间=11ms TTL=51
				List<String> fails = Arrays.asList("重试", "again", "无法访问", "unreachable");
				for (String fail : fails) {
					if (str.contains(fail)) {
						return false;
					}
				}
				return true;
			}
			if (str.contains("100% packet loss") || str.contains("100.0% packet loss")) {
				return false;
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * 判断是否能访问外网
	 */
	public static boolean isConnectNetwork() {
		// Internet access is judged by a single ping to one public host.
		return ping("www.baidu.com");
	}

	// ********************************************信息****************************************************

	/**
	 * 服务器启动时间
	 */
	public static Date getServerStartTime() {
		return serverBootTime;
	}

	/**
	 * 当前系统用户
	 */
	public static List<ServerUserBean> getServerUsers() {
		if (ServerInfo.isWindows()) {
			return WindowsTools.getServerUsers();
		} else {
			return LinuxTools.getServerUsers();
		}
	}

	/**
	 * 当前网络IO信息
	 */
	public static NetIO getNetIO(String ip) {
		IOAmount totalBytes;
		if (ServerInfo.isWindows()) {
			totalBytes = WindowsTools.getNetFlow();
		} else {
			totalBytes = LinuxTools.getNetFlow(ip);
		}
		// No traffic data for the address is reported with the address in the message.
		if (totalBytes == null)
			BaseException.throwException("无法获取[{}]的网络信息", ip);
		// 计算差值
		IOAmount secondBytes = new IOAmount(0L, 0L);
		// 计算时间
		long curTime = System.currentTimeMillis();
		// The first call has no previous sample, so its per-second values stay 0.
		if (netBytes != null) {
			long difRead = totalBytes.getRead() - netBytes.getRead(); // 计算时间间隔内的流量差值
			long difWrite = totalBytes.getWrite() - netBytes.getWrite();
			// A negative difference, as when counters restart, leaves the rates at 0 instead of
			// giving negative values.
			if (difRead >= 0 && difWrite >= 0) {
				long difTime = (curTime - netDifTime) / 1000; // 计算时间间隔
				// Intervals under one second are counted as 1 second to avoid division by zero.
				// Example: read total rising from 10,000 to 40,000 over 3,400 ms gives 3 s and
				// 10,000 bytes per second.
				difTime = difTime > 0 ? difTime : 1;
				secondBytes.setRead(difRead / difTime); // 吞吐量=流量差值/时间间隔
				secondBytes.setWrite(difWrite / difTime);
			}
		}
		// The current sample becomes the baseline for the next call, whether or not a rate was
		// computed.
		netDifTime = curTime;
		netBytes = totalBytes;
		NetIO netIO = new NetIO();
		netIO.setTotalBytes(totalBytes);
		netIO.setSecondBytes(secondBytes);
		return netIO;
	}

	/**
	 * CPU信息
	 */
	public static CpuBean getCpuInfo() {
		if (cpuInfo == null) {
			cpuInfo = ServerInfo.isWindows() ? WindowsTools.getCpuInfo() : LinuxTools.getCpuInfo();
		}
		// Callers receive the value from ClientUtils.deepCopy, not the cached field itself.
		return ClientUtils.deepCopy(cpuInfo);
	}

	/**
	 * 网卡信息
	 */
	public static List<NetBean> getNetList() {
		if (netList == null) {
			netList = new ArrayList<>();
			try {
				Enumeration<NetworkInterface> nets = NetworkInterface.getNetworkInterfaces();
				long curTime = System.currentTimeMillis();
				while (nets.hasMoreElements()) {
					NetworkInterface net = nets.nextElement();
					// 只关注可用的网卡
					if (!net.isUp() || net.isLoopback() || net.isVirtual()) {
						continue;
					}
					byte[] mac = net.getHardwareAddress();
					if (mac == null || mac.length == 0) {
						continue;
					}
					StringBuffer macstr = new StringBuffer();
					for (byte b : mac) {
						macstr.append(hexByte(b));
						macstr.append("-");
					}
					// Removes the trailing "-", giving a MAC string like "00-1A-2B-3C-4D-5E".
					macstr.deleteCharAt(macstr.length() - 1);
					String disName = net.getDisplayName();
					String name = net.getName();
					NetBean bean = new NetBean();
					bean.setDisName(disName);
					bean.setName(name);
					bean.setMac(macstr.toString());
					Enumeration<InetAddress> inetAddresses = net.getInetAddresses();
					while (inetAddresses.hasMoreElements()) {
						InetAddress inetAddress = inetAddresses.nextElement();
						if (null == inetAddress || !(inetAddress instanceof Inet4Address)) {
							continue;
						}
						Inet4Address ipv4 = ((Inet4Address) inetAddress);
						String ip = ipv4.getHostAddress();
						if (StringUtil.isNull(ip) || ip.startsWith("127.")) {
							continue;
						}
						// Only IPv4 addresses outside 127.x are kept; when a card has several, the
						// last one listed wins.
						bean.setIp(ip);
					}
					netList.add(bean);
				}
			} catch (SocketException e) {
				// The error is only logged, and the list built so far stays cached, so later calls
				// do not retry.
				log.error("获取网卡地址失败：" + e.getMessage());
			}
		}
		List<NetBean> netLi = new ArrayList<>();
		// Each call builds a new list from ClientUtils.deepCopy of every cached bean.
		netList.forEach(n -> netLi.add(ClientUtils.deepCopy(n)));
		return netLi;
	}

	private static String hexByte(byte b) {
		// Integer.toHexString sign-extends negative bytes, so the value is padded to 8 digits and
		// its last two are kept. For example, 0x0A gives "0000000a" and then "0A", and -85 gives
		// "ffffffab" and then "AB".
		String s = Integer.toHexString(b);
		int len = s.length();
		for (int i = len; i < 8; i++) {
			s = "0" + s;
		}
		return s.substring(6).toUpperCase();
	}

	/**
	 * 防火墙列表
	 */
	public static List<FirewallBean> getFirewallList() {
		if (ServerInfo.isWindows()) {
			return WindowsTools.getFirewallList();
		} else {
			return LinuxTools.getFirewallList();
		}
	}

	/**
	 * 修改防火墙
	 * 
	 * @param name 名称，端口名称
	 * @param port 端口号
	 * @param type TCP/UDP类型
	 * @param optType 操作类型
	 */
	public static void modifyFirewallPort(String name, String port, int type, int optType) {
		if (ServerInfo.isWindows()) {
			WindowsTools.modifyFirewallPort(name, port, type, optType);
		} else {
			// The Linux branch does not use the rule name.
			LinuxTools.modifyFirewallPort(port, type, optType);
		}
	}

	/**
	 * 进程列表
	 */
	public static List<ProcessBean> getProcessList() {
		if (ServerInfo.isWindows()) {
			return WindowsTools.getProcessList();
		} else {
			return LinuxTools.getProcessList();
		}
	}

	/**
	 * 进程名称
	 */
	protected static String getProcessNameFromCmd(String cmd) {
		if (StringUtil.isBlank(cmd))
			return cmd;
		cmd = cmd.trim();
		if (cmd.contains(" -jar ")) {
			// For a jar launch, the jar path is returned; for example, "java -Xmx1g -jar
			// /opt/app.jar --port 80" gives "/opt/app.jar".
			Matcher matcher = Pattern.compile("\\s+-jar\\s+(\\S+\\.jar)").matcher(cmd);
			if (matcher.find()) {
				return matcher.group(1);
			}
		}
		// When the command starts with a path ending in /bin/java, the last space-separated token
		// is returned. For example, "/usr/jvm/bin/java -cp x com.Main" gives "com.Main"; any other
		// command is returned trimmed.
		Matcher matcher = Pattern.compile("^\\S+/bin/java").matcher(cmd);
		if (matcher.find()) {
			int index = cmd.lastIndexOf(" ");
			if (index > -1) {
				return cmd.substring(index).trim();
			}
		}
		return cmd;
	}

	/**
	 * 端口列表
	 */
	public static List<NetstatBean> getNetstatList() {
		if (ServerInfo.isWindows()) {
			return WindowsTools.getNetstatList();
		} else {
			return LinuxTools.getNetstatList();
		}
	}

	/**
	 * 创建文件
	 * 
	 * @param parentPath 父路径
	 * @param name 名称
	 * @param type 类型 1：文件，2：文件夹
	 */
	public static void createFile(String parentPath, String name, int type) {
		// Only 1 (file) and 2 (directory) are accepted.
		if (!Arrays.asList(1, 2).contains(type)) {
			BaseException.throwException("无效的类型{}", type);
		}
		File parent = new File(parentPath);
		if (!parent.exists()) {
			BaseException.throwException("父目录不存在{}", parentPath);
		}
		if (!parent.isDirectory()) {
			BaseException.throwException("父目录不是文件夹{}", parentPath);
		}
		// name is resolved under parent; creation refuses an existing target, and a false result
		// from createNewFile or mkdir is reported as a failure.
		File file = new File(parent, name);
		if (file.exists()) {
			BaseException.throwException("目标路径已存在，请勿重复创建：{}/{}", parentPath, name);
		}
		boolean isSuccess = false;
		try {
			if (type == 1) {
				isSuccess = file.createNewFile();
			} else {
				isSuccess = file.mkdir();
			}
			if (!isSuccess) {
				BaseException.throwException("创建失败：{}/{}", parentPath, name);
			}
		} catch (Exception e) {
			// Any exception raised inside the try, including the failure report above, is reported
			// again with only its message.
			BaseException.throwException(e.getMessage());
		}
	}

	/**
	 * 获取可用端口
	 */
	public static int getFreePort() {
		int port = 0;
		// Port 0 lets the operating system choose an unused port. The socket is closed before
		// returning, so the port is only known to be free at that moment.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		} catch (IOException e) {
			log.error(e.getMessage(), e);
			BaseException.throwException(e.getMessage());
		}
		return port;
	}

	// 获取java 执行命令路径
	public static String getJavaExePath() {
		String javaHome = System.getProperty("java.home");
		// Points to the java launcher of the running JVM; no file extension is added on Windows.
		return javaHome + File.separator + "bin" + File.separator + "java";
	}

	public static String readFileAsString(String filePath) {
		return readFileAsString(new File(filePath));
	}

	public static String readFileAsString(File file) {
		if (!file.exists()) {
			BaseException.throwException("文件不存在");
		}
		StringBuilder content = new StringBuilder();
		// FileReader decodes with the platform default encoding.
		try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
			String line;
			while ((line = reader.readLine()) != null) {
				// Each line gets "\n" appended, so Windows line endings become "\n" and a file
				// without a final newline gains one; "a\r\nb" becomes "a\nb\n".
				content.append(line).append("\n");
			}
		} catch (IOException e) {
			log.error(e.getMessage(), e);
			BaseException.throwException(e.getMessage());
		}
		return content.toString();
	}


	/**
	 * 获取进程打开的文件数
	 * @param pid 进程id
	 */
	public static int getFileOpenNum(String pid){

		// Only Linux is supported; any other system is reported as unsupported.
		if (ServerInfo.isLinux()){
			return LinuxTools.getFileOpenNum(pid);
		}else {
			BaseException.throwException("不支持的操作系统");
		}
		return 0;
	}
}
