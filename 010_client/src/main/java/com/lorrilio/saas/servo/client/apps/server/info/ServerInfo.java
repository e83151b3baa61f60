/*
 * Gathers host facts for the server endpoints and puts them into API beans. The sources are JVM
 * system properties, the com.sun OperatingSystemMXBean, the OSHI library through OshiTools, and
 * the platform helpers in ServerTools, LinuxTools and the disk IO tools. OS detection happens once
 * at class load: the static block checks the lowercased os.name, sets OS_TYPE and picks the OsCmd
 * that getDiskList delegates to, and the other methods branch on isWindows or isLinux. getDiskInfo
 * builds on getDiskList, getNetInfo on ServerTools.getNetList and getProcList on
 * ServerTools.getProcessList. currProcs is shared mutable state written by the controller.
 */
package com.lorrilio.saas.servo.client.apps.server.info;

import com.lorrilio.framework.boot.utils.exception.BaseException;
import com.lorrilio.framework.boot.utils.os.OshiTools;
import com.lorrilio.framework.boot.utils.utils.StringUtil;
import com.lorrilio.saas.servo.api.bean.server.CpuBean;
import com.lorrilio.saas.servo.api.bean.server.DiskBean;
import com.lorrilio.saas.servo.api.bean.server.FileBean;
import com.lorrilio.saas.servo.api.bean.server.MemoryBean;
import com.lorrilio.saas.servo.api.bean.server.NetBean;
import com.lorrilio.saas.servo.api.bean.server.ProcBean;
import com.lorrilio.saas.servo.api.bean.server.ProcessBean;
import com.lorrilio.saas.servo.api.bean.server.ServerBean;
import com.lorrilio.saas.servo.api.bean.server.TcpBean;
import com.lorrilio.saas.servo.client.apps.server.info.system.OsCmd;
import com.lorrilio.saas.servo.client.apps.server.info.system.os.OsLinuxCmd;
import com.lorrilio.saas.servo.client.apps.server.info.system.os.OsWindowsCmd;
import com.lorrilio.saas.servo.client.apps.server.tools.ServerTools;
import com.lorrilio.saas.servo.client.apps.server.tools.system.LinuxTools;
import com.lorrilio.saas.servo.client.apps.server.tools.system.bean.DiskIO;
import com.lorrilio.saas.servo.client.apps.server.tools.system.bean.NetIO;
import com.lorrilio.saas.servo.client.apps.server.tools.system.disk.DiskIOLinuxTools;
import com.lorrilio.saas.servo.client.apps.server.tools.system.disk.DiskIOWindowsTools;
import com.lorrilio.saas.servo.client.common.init.ClientProperties;
import com.lorrilio.servo.core.common.utils.ClientUtils;
import com.sun.management.OperatingSystemMXBean;

import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.attribute.GroupPrincipal;
import java.nio.file.attribute.PosixFileAttributeView;
import java.nio.file.attribute.PosixFileAttributes;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.PosixFilePermissions;
import java.nio.file.attribute.UserPrincipal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import oshi.software.os.InternetProtocolStats.TcpStats;

/** 系统信息-server */
public class ServerInfo {
	private static Logger log = LoggerFactory.getLogger(ServerInfo.class);
	/**
	 * Process count last stored by the controller's info endpoint; it stays 0 until that endpoint
	 * has run.
	 */
	public static int currProcs = 0;

	/**
	 * Lowercased once at load; every OS check below compares against this value.
	 */
	public static String OS_NAME = System.getProperty("os.name").toLowerCase();
	public static String OS_ARCH = System.getProperty("os.arch");
	/**
	 * Set by the static block below, which tests isLinux before isWindows.
	 */
	public static int OS_TYPE = 0; // 1:linux, 2:windows, 3:其他
	public static String OS_VERSION = System.getProperty("os.version");
	public static String FILE_SEPARATOR = System.getProperty("file.separator");
	public static String PATH_SEPARATOR = System.getProperty("path.separator");
	public static String LINE_SEPARATOR = System.getProperty("line.separator");
	public static String USER_NAME = System.getProperty("user.name");
	public static String USER_HOME = System.getProperty("user.home");
	public static String USER_DIR = System.getProperty("user.dir");

	/**
	 * Stays null for OS type 3, which makes getDiskList return an empty list.
	 */
	private static OsCmd oscmd = null;
	/**
	 * Substrings looked for in os.name. Each is lowercased before matching, so 'UOS' matches
	 * 'uos'.
	 */
	public static String[] LINUX_OS_LIST = new String[] { "Linux", "Ubuntu", "Deepin", "UOS", "Kylin", "Anolis" };
	static {
		try {
			if (isLinux()) {
				OS_TYPE = 1;
				oscmd = new OsLinuxCmd();
			} else if (isWindows()) {
				OS_TYPE = 2;
				oscmd = new OsWindowsCmd();
			} else {
				OS_TYPE = 3;
			}

		} catch (Exception e) {
			log.error("环境变量添加sigar文件路径失败", e);
		}
	}

	/**
	 * windows 操作系统
	 * 
	 * @return
	 */
	public static boolean isWindows() {
		return OS_NAME.indexOf("windows") >= 0;
	}

	/**
	 * linux系统
	 * 
	 * @return
	 */
	public static boolean isLinux() {
		for (String os : LINUX_OS_LIST) {
			if (OS_NAME.indexOf(os.toLowerCase()) >= 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * mac 旧系统
	 * 
	 * @return
	 */
	public static boolean isMacOS() {
		// Both Mac checks need 'mac' and an 'os' after index 0. They differ only in whether an 'x'
		// occurs, e.g. in 'mac os x' the 'x' is at index 7, so it counts as OS X.
		return OS_NAME.indexOf("mac") >= 0 && OS_NAME.indexOf("os") > 0 && OS_NAME.indexOf("x") < 0;
	}

	/**
	 * mac x系统
	 * 
	 * @return
	 */
	public static boolean isMacOSX() {
		return OS_NAME.indexOf("mac") >= 0 && OS_NAME.indexOf("os") > 0 && OS_NAME.indexOf("x") > 0;
	}


	/**
	 * 获取服务器信息
	 * 
	 * @return
	 */
	public static ServerBean getBaseInfo() {
		ServerBean se = new ServerBean();
		se.setPort(ClientProperties.serverPort);

		se.setArch(getSpecificArchitecture(ServerInfo.OS_ARCH));
		se.setOsVersion(ServerInfo.OS_VERSION);
		se.setOsType(ServerInfo.OS_TYPE);
		if (isWindows()) {
			se.setOsName(ServerInfo.OS_NAME);
			// On Windows the version number is the first run of digits in os.version, e.g. '10.0'
			// gives 10.
			se.setOsVersionNum(Integer.valueOf(ClientUtils.matchStr(ServerInfo.OS_VERSION, "\\d+")));
		} else {

			// Elsewhere the os-release data is preferred: ID with its quotes stripped, e.g.
			// "ubuntu" gives ubuntu, and the first digits of VERSION_ID, e.g. "22.04" gives 22.
			Properties conf = LinuxTools.parseOsReleaseFile();
			if (null != conf) {
				String v = conf.getProperty("ID");
				if (StringUtil.isNotNull(v)) {
					v = v.replace("\"", "");
					se.setOsName(v); // 设置操作系统名
				}
				v = conf.getProperty("VERSION_ID");
				if (StringUtil.isNotNull(v)) {
					se.setOsVersionNum(Integer.valueOf(ClientUtils.matchStr(v, "\\d+")));
				}
			} else {
				// Without os-release data, the name comes from LinuxTools and the number from the
				// digits after 'el' in the kernel version, e.g. '3.10.0-1160.el7.x86_64' gives 7.
				// A kernel without that marker leaves the number unset and is only logged.
				se.setOsName(LinuxTools.getOsVersionName());
				try {
					int v = Integer.valueOf(ClientUtils.matchStr(ServerInfo.OS_VERSION, "(?<=.el)\\d+"));
					se.setOsVersionNum(v);
				} catch (Exception e) {
					log.info("解析操作系统版本失败：" + ServerInfo.OS_VERSION);
				}
			}
		}
		se.setHostName(getHostName());
		se.setStartTime(ServerTools.getServerStartTime());
		se.setUsers(ServerTools.getServerUsers());
		if (isWindows()) {
			// The MXBean reports a negative load average when the platform provides none. That is
			// clamped to 0 and reused for all three intervals.
			double sysLoadAverage = osmxb.getSystemLoadAverage();
			sysLoadAverage = sysLoadAverage < 0 ? 0 : sysLoadAverage;
			se.setSysLoadRate1(sysLoadAverage);
			se.setSysLoadRate5(sysLoadAverage);
			se.setSysLoadRate15(sysLoadAverage);

		} else {
			double arr[] = LinuxTools.getSystemLoadAverage();
			se.setSysLoadRate1(arr[0]);
			se.setSysLoadRate5(arr[1]);
			se.setSysLoadRate15(arr[2]);
		}
		return se;
	}

	/**
	 * 获取服务器主机名
	 * 
	 * @return
	 */
	public static String getHostName() {
		// Any failure of the local host lookup yields null rather than an exception.
		try {
			InetAddress localHost = InetAddress.getLocalHost();
			return localHost.getHostName();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 获取通用架构
	 * 
	 * @param genericArchitecture
	 * @return
	 */
	public static String getSpecificArchitecture(String genericArchitecture) {
		// Lowercasing makes the match case-insensitive, e.g. 'AMD64' gives 'x86_64'. Any
		// architecture not listed gives an empty string.
		genericArchitecture = genericArchitecture.toLowerCase();
		switch (genericArchitecture) {
		case "amd64":
		case "x86":
			return "x86_64";
		case "armv6":
		case "armv7":
		case "armv7l":
		case "armv8":
		case "aarch64":
			return "arm";
		default:
			return "";
		}
	}

	/**
	 * Cast to the com.sun subtype to get physical memory, swap and CPU load figures; getBaseInfo,
	 * getCpuInfo and getMemoryInfo all share it.
	 */
	private static OperatingSystemMXBean osmxb = (com.sun.management.OperatingSystemMXBean) ManagementFactory
			.getOperatingSystemMXBean();

	public static CpuBean getCpuInfo() {

		CpuBean bean = ServerTools.getCpuInfo();

		// getSystemCpuLoad gives whole-system load as a fraction from 0.0 to 1.0, or a negative
		// value when it is not available.
		bean.setUsedRate(osmxb.getSystemCpuLoad());
		return bean;
	}

	/**
	 * 各逻辑cpu信息，usedRate为该cpu在0.5秒内的使用率
	 */
	public static List<CpuBean> getCpuList() {
		List<CpuBean> list = new ArrayList<>();
		// The call blocks for the sample interval and returns one load per logical processor. Each
		// load goes into a fresh ServerTools.getCpuInfo bean as its usedRate.
		for (double load : OshiTools.getHardware().getProcessor().getProcessorCpuLoad(500)) {
			CpuBean bean = ServerTools.getCpuInfo();
			bean.setUsedRate(load);
			list.add(bean);
		}
		return list;
	}

	/**
	 * TCP(IPv4)连接与报文统计
	 */
	public static TcpBean getTcpInfo() {
		// Only IPv4 statistics are read, and OSHI's counters are copied field by field into
		// TcpBean.
		TcpStats s = OshiTools.getOs().getInternetProtocolStats().getTCPv4Stats();
		TcpBean bean = new TcpBean();
		bean.setActiveOpens(s.getConnectionsActive());
		bean.setPassiveOpens(s.getConnectionsPassive());
		bean.setAttemptFails(s.getConnectionFailures());
		bean.setEstabResets(s.getConnectionsReset());
		bean.setCurrEstab(s.getConnectionsEstablished());
		bean.setInSegs(s.getSegmentsReceived());
		bean.setOutSegs(s.getSegmentsSent());
		bean.setRetransSegs(s.getSegmentsRetransmitted());
		bean.setInErrs(s.getInErrors());
		bean.setOutRsts(s.getOutResets());
		return bean;
	}

	/**
	 * 进程列表（ServerTools.getProcessList 转为 ProcBean）；onlyJava 时只取 java 进程，并统计其打开文件数
	 */
	public static List<ProcBean> getProcList(boolean onlyJava) {
		List<ProcBean> list = new ArrayList<>();
		for (ProcessBean p : ServerTools.getProcessList()) {
			// The executable is the trimmed command up to its first space. The java filter accepts
			// java or javaw in any case, optionally with a directory and '.exe', e.g.
			// '/usr/bin/java -jar app.jar' gives '/usr/bin/java' and passes.
			String exe = StringUtil.substringBefore(p.getCommand().trim(), " ");
			if (onlyJava && !exe.matches("(?i)(.*[/\\\\])?javaw?(\\.exe)?")) {
				continue;
			}
			ProcBean bean = new ProcBean();
			bean.setPid(p.getPid());
			bean.setPpid(null == p.getPpid() ? 0 : p.getPpid());
			bean.setName(p.getName());
			bean.setState(p.getState());
			bean.setThreads(p.getThreads());
			bean.setUser(p.getUser());
			// Percent becomes a fraction, e.g. 250.0 gives 2.5, and kilobytes become bytes on the
			// next line, e.g. 2048 KB gives 2097152.
			bean.setCpuUsedRate(p.getCpuUsedPercent() / 100);
			bean.setResidentMemory(p.getMemoryUsedKB() * 1024L);
			bean.setExeName(exe);
			// A directory is set only for absolute paths; a bare 'java' gives null.
			bean.setExeDir(new File(exe).isAbsolute() ? new File(exe).getParent() : null);
			// The start time comes from ProcessHandle and is null when the process has ended or
			// its info is unavailable.
			bean.setStartTime(ProcessHandle.of(p.getPid()).flatMap(h -> h.info().startInstant()).map(Date::from).orElse(null));
			// Open-file counts are gathered only for the java listing on Linux.
			if (onlyJava && isLinux()) {
				bean.setFileOpen(ServerTools.getFileOpenNum(String.valueOf(p.getPid())));
			}
			list.add(bean);
		}
		return list;
	}

	public static MemoryBean getMemoryInfo() {
		MemoryBean bean = new MemoryBean();
		// Total is a Long so the rates below can use doubleValue; used is derived as total minus
		// free.
		Long totalMem = osmxb.getTotalPhysicalMemorySize();
		long freeMem = osmxb.getFreePhysicalMemorySize();
		Long totalswap = osmxb.getTotalSwapSpaceSize();
		long freeswap = osmxb.getFreeSwapSpaceSize();

		if (isLinux()) {
			// On Linux, a positive free figure from LinuxTools replaces the MXBean value; zero or
			// less keeps the MXBean figure.
			long linuxFreeMem = LinuxTools.getFreeMemory();
			if (linuxFreeMem > 0) {
				freeMem = linuxFreeMem;
			}
		}

		bean.setTotal(totalMem); // 总内存
		bean.setUsed(totalMem - freeMem); // 已使用内存
		bean.setFree(freeMem); // 空闲内存
		// Rates are set only for a positive total, e.g. 8 GiB total with 2 GiB free gives used 6
		// GiB, usedRate 0.75 and freeRate 0.25.
		if (totalMem > 0) {
			bean.setUsedRate(bean.getUsed() / totalMem.doubleValue());
			bean.setFreeRate(bean.getFree() / totalMem.doubleValue());
		}
		bean.setSwapTotal(totalswap); // 交换区总内存
		bean.setSwapUsed((totalswap - freeswap)); // 已用交换区内存
		bean.setSwapFree(freeswap); // 空闲交换区内存
		bean.setSwapUsedRate(totalswap > 0 ? bean.getSwapUsed() / totalswap.doubleValue() : 0); // 已用交换区率
		return bean;
	}

	public static NetBean getNetInfo(String ip) {
		List<NetBean> list = ServerTools.getNetList();
		// Returns null when there are no interfaces, and also after the loop when no interface has
		// exactly this ip.
		if (null == list || list.isEmpty()) {
			return null;
		}
		for (NetBean bean : list) {
			// A null ip throws at this equals call as soon as the list has an entry.
			if (ip.equals(bean.getIp())) {
				// Traffic counters are fetched only for the matching interface and written onto
				// that bean from the list before it is returned.
				NetIO net = ServerTools.getNetIO(bean.getIp());
				bean.setTxBytes(net.getTotalBytes().getRead());
				bean.setRxBytes(net.getTotalBytes().getWrite());
				bean.setTxBytesSecond(net.getSecondBytes().getRead());
				bean.setRxBytesSecond(net.getSecondBytes().getWrite());

				return bean;
			}
		}
		return null;
	}

	public static DiskBean getDiskInfo() {
		// Partition figures are summed into one bean; with no partitions the sums keep DiskBean's
		// initial values.
		List<DiskBean> list = getDiskList();
		DiskBean disk = new DiskBean();
		for (DiskBean bean : list) {
			disk.setTotal(disk.getTotal() + bean.getTotal());
			disk.setFree(disk.getFree() + bean.getFree());
			disk.setAvail(disk.getAvail() + bean.getAvail());
			disk.setUsed(disk.getUsed() + bean.getUsed());
		}
		// Partitions are ordered largest total first before being attached.
		list.sort((DiskBean d1, DiskBean d2) -> {
			return d1.getTotal() >= d2.getTotal() ? -1 : 1;
		});
		disk.setPartitions(list);

		DiskIO diskIO = null;
		// IO counters come from the Windows tool on Windows and from the Linux tool on every other
		// OS.
		if (isWindows()) {
			diskIO = DiskIOWindowsTools.getDiskIO();
		} else {
			diskIO = DiskIOLinuxTools.getDiskIO();
		}
		disk.setReadBytes(diskIO.getTotalBytes().getRead());
		disk.setWriteBytes(diskIO.getTotalBytes().getWrite());
		disk.setReadBytesSpeed(diskIO.getSecondBytes().getRead());
		disk.setWriteBytesSpeed(diskIO.getSecondBytes().getWrite());
		disk.setReadTimes(diskIO.getTotalTimes().getRead());
		disk.setWriteTimes(diskIO.getTotalTimes().getWrite());
		disk.setReadTimesSpeed(diskIO.getSecondTimes().getRead());
		disk.setWriteTimesSpeed(diskIO.getSecondTimes().getWrite());

		// e.g. 300 GB used of 1000 GB gives 0.3; a zero total leaves usedRate unset.
		if (disk.getTotal() > 0) {
			disk.setUsedRate(disk.getUsed() * 1.0 / disk.getTotal());
		}

		return disk;
	}

	public static List<DiskBean> getDiskList() {
		if (null == oscmd) {
			return new ArrayList<>();
		}
		// Delegates to the OsCmd chosen in the static block.
		return oscmd.getDiskList();
	}

	/**
	 * 获取子目录
	 * 
	 * @param directoryPath
	 * @return
	 */
	public static List<FileBean> getSubFileList(String directoryPath) {
		List<FileBean> list = new ArrayList<>();

		File[] files;
		if (StringUtil.isBlank(directoryPath)) {
			// A blank path lists the file-system roots instead of a directory.
			files = File.listRoots();
		} else {
			File directory = new File(directoryPath);
			if (!directory.exists()) {
				// A missing path or a path that is not a directory is rejected with BaseException
				// before anything is listed.
				BaseException.throwException("目录不存在：{}", directoryPath);
			}
			if (!directory.isDirectory()) {
				BaseException.throwException("目录不是文件夹：{}", directoryPath);
			}
			files = directory.listFiles();
		}
		// listFiles returns null on an I/O error, which yields an empty list here.
		if (files != null) {
			for (File file : files) {
				String permissions = null;
				String owner = null;
				String group = null;

				// POSIX permissions, owner and group are read only on Linux, and a file whose
				// attributes cannot be read is left out entirely. On other systems all three stay
				// null.
				if (isLinux()) {
					try {
						PosixFileAttributeView posixView = Files.getFileAttributeView(file.toPath(),
								PosixFileAttributeView.class);
						PosixFileAttributes posixAttributes = posixView.readAttributes();
						Set<PosixFilePermission> posixPermissions = posixAttributes.permissions();
						permissions = PosixFilePermissions.toString(posixPermissions);

						UserPrincipal userPrincipal = posixAttributes.owner();
						owner = userPrincipal.getName();

						GroupPrincipal groupPrincipal = posixAttributes.group();
						group = groupPrincipal.getName();
					} catch (IOException e) {
						log.warn("读取文件属性失败：" + file.getAbsolutePath(), e);
						continue;
					}
				}

				FileBean fileBean = new FileBean();
				// A root has an empty name, so its absolute path is used instead, e.g. '/' or
				// 'C:\'.
				fileBean.setName(StringUtil.isBlank(file.getName()) ? file.getAbsolutePath() : file.getName());
				// 2 marks a directory and 1 a file, so the descending type sort below lists
				// directories first.
				fileBean.setType(file.isDirectory() ? 2 : 1);
				fileBean.setPath(file.getAbsolutePath());
				fileBean.setParentPath(file.getParent());
				fileBean.setSize(file.length());
				fileBean.setOwner(owner);
				fileBean.setGroup(group);
				fileBean.setPermissions(permissions);

				fileBean.setUpdateTime(new Date(file.lastModified()));
				list.add(fileBean);
			}
		}

		// 先按照type降序排序，再按照name升序排序
		list = list.stream()
				.sorted(Comparator.comparing(FileBean::getType).reversed().thenComparing(FileBean::getName))
				.collect(Collectors.toList());

		return list;
	}

	private static SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

}
