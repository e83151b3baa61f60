/*
 * Installs, runs and manages one Java application jar on the host where this client runs, on Linux
 * or Windows. It can install the jar from an uploaded package, write its service script and
 * property files, start, stop and upgrade it. On Linux, start and stop go through service.sh, and
 * the app is found through tomcat.pid and `ps` output. On Windows, start uses winstart.bat and
 * stop uses taskkill. A file manager works over rootpath plus subpath, and each of its operations
 * passes resolved paths through checkInRoot. Under "libs", checkFileIsProtect locks the listed
 * files. Zip downloads are built in a GUID temp folder that is removed afterwards.
 */
package com.lorrilio.saas.servo.client.apps.gusen.tools;

import com.lorrilio.framework.boot.utils.exception.BaseException;
import com.lorrilio.framework.boot.utils.utils.StringUtil;
import com.lorrilio.framework.boot.utils.utils.files.FileUtil;
import com.lorrilio.framework.boot.utils.utils.tools.DoubleUtil;
import com.lorrilio.framework.boot.utils.utils.tools.Format;
import com.lorrilio.framework.boot.utils.utils.tools.bean.FileInfo;
import com.lorrilio.framework.boot.utils.utils.zip.Zip;
import com.lorrilio.saas.servo.api.bean.SOCKET_TYPE;
import com.lorrilio.saas.servo.api.bean.gusen.InstallGusenBean;
import com.lorrilio.saas.servo.client.apps.server.info.ServerInfo;
import com.lorrilio.saas.servo.client.apps.server.tools.ServerTools;
import com.lorrilio.saas.servo.client.apps.server.tools.system.LinuxTools;
import com.lorrilio.saas.servo.client.apps.server.tools.system.WindowsTools;
import com.lorrilio.saas.servo.client.apps.server.tools.system.bean.WinProcess;
import com.lorrilio.saas.servo.client.common.init.ClientProperties;
import com.lorrilio.saas.servo.common.FileUploadUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GusenTools {

	/**
	 * Static logger shared by all methods; it records stop and upload failures.
	 */
	protected static Logger log = LoggerFactory.getLogger(ServerTools.class);

	/**
	 * Pid file read from the install root by getTomcatPID; its text is taken as the process id for
	 * stop, kill and running checks.
	 */
	private static final String pidfile = "tomcat.pid";
	// 受保护文件
	private static final List<String> libsProtectFiles = Arrays.asList("bootstrap.properties",
			"application-conf.properties", "servo-gusen-plugin.jar", "servo.properties", "static");

	/**
	 * 启动作业线程
	 * 
	 * @param path
	 * @param jarFile
	 */
	public static void start(String path, String jarFile) {

		// Only names ending in .jar (any case) are started; another name, or a jar that does not
		// exist under path, returns silently with no error.
		if (!jarFile.toLowerCase().endsWith(".jar"))
			return;

		File f = new File(path, jarFile);
		if (!f.exists())
			return;

		// The Windows branch skips the running check and the plugin files and hands straight off
		// to winstart.
		if (ServerInfo.isWindows()) {
			winstart(path, jarFile);
			return;
		}

		// 是否已经启动
		if (isGusenStart(path, jarFile))
			return;

		// servo插件：libs/servo-gusen-plugin.jar、libs/servo.properties
		createServoPluginFile(path);

		// As root, the install tree is given to the run user and the script runs through su under
		// that user; otherwise it runs as the current account.
		String user = ServerTools.runUserName;
		if (ServerTools.isRootUser) {
			LinuxTools.chown(path, user);
		}

		// 启动命令
		String cmd = "su - %s -c \"%s/service.sh start\"";
		// Example: user "app" and path "/data/x" give su - app -c "/data/x/service.sh start".
		cmd = String.format(cmd, user, path);
		if (!ServerTools.isRootUser)
			cmd = String.format("%s/service.sh start", path);

		ServerTools.exeCmd(cmd);
	}

	/**
	 * Runs winstart.bat from the install directory, either through cmd or through explorer.exe
	 * depending on the account; it throws when the bat file is absent.
	 */
	private static void winstart(String path, String jarFile) {

		// Forward slashes become backslashes so the bat path handed to cmd is in Windows form.
		path = path.replace('/', '\\');
		File ws = new File(path, "winstart.bat");
		String winstart = ws.getPath();
		if (!ws.exists())
			BaseException.throwException(
					"没有找到启动文件[{}]，这可能是您的项目已经很久没有打包了，请打包安装文件，然后从里面解压缩出[winstart.bat]文件放到服务器上再启动", winstart);

		// 是管理员账号，直接执行
		if (ServerTools.isRootUser) {
			// Runtime.exec launches cmd /c without waiting for it, so the method returns once the
			// process is spawned.
			try {
				String[] arr = new String[] { "cmd", "/c", winstart };
				Runtime.getRuntime().exec(arr);
			} catch (IOException e) {
				BaseException.throwException(e.getMessage());
			} catch (Exception e) {
				// A non-IO exception whose message starts with "redirecting", "警告" or "warning" is
				// rethrown as BaseException with that message; any other is rethrown unchanged.
				String errMsg = e.getMessage().toLowerCase().trim();
				if (!errMsg.startsWith("redirecting") && !errMsg.startsWith("警告")
						&& !errMsg.startsWith("warning"))
					throw e;
				BaseException.throwException(e.getMessage());
			}
			return;
		}

		// 其他账号，资源管理器执行
		File explorer = new File("c:\\windows\\explorer.exe");
		// Accounts without admin rights open the bat through explorer.exe at that fixed path; cmd
		// /c is used only when that file is absent.
		if (explorer.exists()) {
			String cmdstr = explorer.getPath() + " " + winstart;
			ServerTools.exeCmd(cmdstr);
		} else {
			// 如果资源管理器不存在，则使用CMD启动
			try {
				String[] arr = new String[] { "cmd", "/c", winstart };
				Runtime.getRuntime().exec(arr);
			} catch (IOException e) {
				BaseException.throwException(e.getMessage());
			} catch (Exception e) {
				String errMsg = e.getMessage().toLowerCase().trim();
				if (!errMsg.startsWith("redirecting") && !errMsg.startsWith("警告")
						&& !errMsg.startsWith("warning"))
					throw e;
				BaseException.throwException(e.getMessage());
			}
		}
	}

	/**
	 * 停止作业线程
	 * 
	 * @param path
	 * @param jarFile
	 */
	public static void stop(String path, String jarFile) {

		// A missing install directory means nothing to stop, so it returns without action.
		File f = new File(path);
		if (!f.exists())
			return;

		if (ServerInfo.isWindows()) {
			winstop(path, jarFile);
			return;
		}

		// The script is asked to stop first; the loop below escalates only if the process is still
		// found.
		ServerTools.exeCmd(String.format("%s/service.sh stop", path));

		// 检查是否已停止
		long t = System.currentTimeMillis();
		boolean isKill = false;
		// Polls isGusenStart every 200 ms. For the first 10 s it only waits. After that it sends
		// one plain kill, then keeps polling. Once more than 60 s have passed it sends kill -9 and
		// returns without checking again. Example: still running at 10.2 s, so kill; still running
		// at 60.2 s, so kill -9.
		while (true) {
			if (!isGusenStart(path, jarFile))
				return;

			// Elapsed milliseconds since the stop command, read before the sleep below.
			long n = System.currentTimeMillis() - t;
			if (n < 10000) {
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {}
				continue;
			}

			if (!isKill) {
				kill(path, jarFile, false);
				isKill = true;
				continue;
			}

			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {}

			// 强制结束进程
			if (n > 60000) {
				kill(path, jarFile, true);
				return;
			}
		}
	}

	private static void winstop(String path, String jarFile) {
		// 获取PID
		String pid = getTomcatPID(path);
		if (StringUtil.isNull(pid)) {
			log.error("停止失败，获取pid失败：" + path);
			return;
		}
		winkill(pid);
	}

	private static void winkill(String pid) {
		// /F makes taskkill end the process forcibly.
		ServerTools.exeCmd(String.format("taskkill /F /pid %s", pid));
	}

	/**
	 * 杀掉进程，isFocus是否强制
	 * 
	 * @param path
	 * @param jarFile
	 * @param isFocus
	 */
	private static void kill(String path, String jarFile, boolean isFocus) {

		// 获取PID
		String pid = getTomcatPID(path);
		// If tomcat.pid cannot be read, the pid is looked up in ps output by the full jar path; if
		// that also fails, nothing is killed.
		if (StringUtil.isNull(pid)) {
			String fn = path + "/" + jarFile;
			// Avoids a double slash when path already ends with one.
			if (path.endsWith("/"))
				fn = path + jarFile;
			pid = getPid(fn);
			if (StringUtil.isNull(pid))
				return;
		}

		// isFocus chooses kill -9 (SIGKILL) over the default signal of a plain kill.
		if (isFocus) {
			ServerTools.exeCmd(String.format("kill -9 %s", pid));
			return;
		}

		ServerTools.exeCmd(String.format("kill %s", pid));
	}

	/**
	 * Windows has no ps, so null is returned there.
	 */
	private static String getPid(String k) {

		if (ServerInfo.isWindows())
			return null;

		// Greps `ps -aux` for k and takes the first line containing " java " after position 0. The
		// pid is the second whitespace-separated column, cut out by skipping the first token and
		// taking the next.
		String result = ServerTools.exeCmd(String.format("ps -aux | grep %s", k));
		result = result.trim();
		String[] ss = result.split("\n");
		for (String s : ss) {
			s = s.trim();
			if (s.indexOf(" java ") > 0) {
				String s1 = s.substring(s.indexOf(" ") + 1).trim();
				s1 = s1.substring(0, s1.indexOf(" ")).trim();
				return s1;
			}
		}

		return null;
	}

	/**
	 * Runs the same column cut as getPid on a sample ps line and prints the pid: "root     25618
	 * 2.5 ..." yields "25618".
	 */
	public static void main(String[] args) {
		String s = "root     25618  2.5  6.6 5875668 1084312 ?     Sl   11:55   2:54 java -server -Xms512m -Xmx2048m -XX:PermSize=128m -Xss256k -Xmn256m -jar /data/apps/gdsoft/basicdata/gdsoft-basicdata.jar -X/data/apps/gdsoft/basicdata";
		String s1 = s.substring(s.trim().indexOf(" ") + 1).trim();
		s1 = s1.substring(0, s1.indexOf(" ")).trim();
		System.out.println(s1);
	}

	/**
	 * Windows is decided by the pid file alone, through isGusenStartWin.
	 */
	public static boolean isGusenStart(String path, String jarFileName) {

		if (ServerInfo.isWindows())
			return isGusenStartWin(path);

		// 获取PID
		String spid = getTomcatPID(path);

		if (path.endsWith("/"))
			path = path + jarFileName;
		else
			path = path + "/" + jarFileName;

		// Greps ps for path/jarFileName and counts a line containing "java " past its first
		// character. When tomcat.pid has text, that line must also contain the text; without a pid
		// file, any such java line counts as running.
		String result = ServerTools.exeCmd(String.format("ps -aux | grep %s", path));
		result = result.trim();
		String[] ss = result.split("\n");
		for (String s : ss) {
			s = s.trim();
			if (s.indexOf("java ") > 0) {
				if (StringUtil.isNotNull(spid) && s.indexOf(spid) < 0)
					continue;
				return true;
			}
		}

		return false;
	}

	/**
	 * Returns what FileUtil reads from tomcat.pid in path as UTF-8, or null when that read throws
	 * IOException.
	 */
	public static String getTomcatPID(String path) {
		// 获取PID
		try {
			return FileUtil.readFileToString(new File(path, pidfile), "UTF-8");
		} catch (IOException e) {
			return null;
		}
	}

	private static boolean isGusenStartWin(String path) {
		// 获取PID
		String spid = getTomcatPID(path);
		// No pid file means not running on Windows.
		if (StringUtil.isNull(spid))
			return false;

		List<WinProcess> process = WindowsTools.getProcess();
		if (null == process)
			BaseException.throwException("读取WIN进程命令失败");

		// Integer.parseInt throws NumberFormatException when the pid text is not a plain integer.
		int pid = Integer.parseInt(spid);
		for (WinProcess p : process) {
			if (p.getPid() == pid)
				return true;
		}

		return false;
	}

	/**
	 * 升级
	 * 
	 * @param path
	 * @param jarFile
	 * @param tempName
	 */
	public static void upgrade(String path, String jarFile, String tempName) {

		// 1、先停掉
		if (isGusenStart(path, jarFile))
			stop(path, jarFile);

		// 2、复制
		String filePath = FileUploadUtils.getTempFilePath(tempName);
		// The app is stopped before this point so the jar is not replaced while in use. The
		// uploaded temp file then overwrites path/jarFile. upgrade does not call start itself.
		String tagrPath = String.format("%s/%s", path, jarFile);
		File f = new File(tagrPath);
		if (f.exists())
			f.delete();
		ServerTools.copyFile(filePath, tagrPath);

		// 强制赋权
		initDirChown(path);
	}

	/**
	 * Accepts a target directory that is absent or empty; an existing file or non-empty directory
	 * is rejected before anything is written.
	 */
	public static void install(InstallGusenBean conf) {
		String path = conf.getPath();
		File root = new File(path);
		if (root.exists()) {
			if (!root.isDirectory() || root.listFiles().length > 0)
				BaseException.throwException("应用服务器安装目录[{}]已存在", path);
		} else {
			root.mkdirs();
		}

		// 建立子目录
		ServerTools.mkDir(path);

		// 复制执行包
		String packPath = FileUploadUtils.getTempFilePath(conf.getInstallPackPath());
		// Copies the package in as packName and deletes the temp upload, so a second install from
		// the same temp name fails here.
		createRunPack(path, packPath, conf.getPackName());

		// 创建执行脚本
		createServiceSh(path, conf.getPackName(), conf.getMem());

		// 创建启动用配置文件
		createBootStrap(path, conf.getBootStrap());

		// 创建运行时配置文件
		createApplicationConf(path, conf.getApplicationConf());

		// isBasic 1 writes the debug config and, when isOutHomeFile is 1, the redirect index.html;
		// any other value writes the run-debug plugin jar and the Spring resource XML instead.
		if (1 == conf.getIsBasic()) {
			// 创建运行调试配置文件
			createRunDebugConfigFile(path);

			// 创建主页文件
			if (1 == conf.getIsOutHomeFile())
				createIndexHtmlFile(path);
		} else {
			// 创建运行调试插件
			createRunDebugPluginFile(path);

			// 动态运行配置文件
			createRunTimeConfig(path);
		}

		// 强制赋权给运行用户
		initDirChown(path);

		// LINUX上放通端口
		if (ServerInfo.isLinux() && null != conf.getPort()) {
			// Opening the firewall port is best effort; any failure is swallowed and the install
			// still succeeds.
			try {
				LinuxTools.firewallAdd(String.valueOf(conf.getPort()), SOCKET_TYPE.TCP);
			} catch (Exception e) {
				// 放通端口失败不影响安装
			}
		}

	}

	/**
	 * Recursive chown of the whole tree to runUserName:runUserName; it is issued without checking
	 * OS or whether the client runs as root.
	 */
	private static void initDirChown(String path) {
		String user = ServerTools.runUserName;
		String cmd = String.format("chown -R %s:%s %s", user, user, path);
		ServerTools.exeCmd(cmd);
	}

	/**
	 * 创建主页文件
	 * 
	 * @param path
	 */
	private static void createIndexHtmlFile(String path) {
		// index.html
		path = String.format("%s/libs/static/index.html", path);
		// Zero-second meta refresh that sends the browser to the relative path
		// gdpaas/home/index.htm.
		String html = "<meta http-equiv='refresh' content='0;URL=gdpaas/home/index.htm'>";
		ServerTools.writeFile(path, html, false);
	}

	/**
	 * Rewrites only libs/application-conf.properties; the jar, service.sh and bootstrap.properties
	 * are left as they are.
	 */
	public static void updateConfig(InstallGusenBean conf) {
		String path = conf.getPath();
		File root = new File(path);
		if (!root.exists())
			BaseException.throwException("安装目录[{}]不存在", path);

		// 创建运行时配置文件
		createApplicationConf(path, conf.getApplicationConf());
	}

	/**
	 * Builds key=value lines in the map's iteration order and skips null values. A null or empty
	 * map gives "". Example: {port=8080, a=null} gives "port=8080\n". Values are written without
	 * escaping.
	 */
	public static String getProperties(Map<String, Object> map) {
		String conf = "";
		if (null == map || map.size() <= 0)
			return conf;

		for (String k : map.keySet()) {
			Object v = map.get(k);
			if (null == v)
				continue;

			conf += String.format("%s=%s\n", k, String.valueOf(v));
		}

		return conf;
	}

	/**
	 * Validates everything before copying: the temp package must exist and packName must be
	 * non-empty and end in .jar (case-sensitive here).
	 */
	private static void createRunPack(String path, String packPath, String packName) {
		File packfile = new File(packPath);
		if (!packfile.exists())
			BaseException.throwException("临时安装包[{}]不存在", packPath);
		if (StringUtil.isNull(packName))
			BaseException.throwException("请传值运行包名称");
		if (!packName.endsWith(".jar"))
			BaseException.throwException("运行包名称必须以[.jar]结尾");

		// 复制文件
		path = String.format("%s/%s", path, packName);
		ServerTools.copyFile(packPath, path);

		// 删除临时文件
		ServerTools.delFile(packPath);
	}

	/**
	 * bootStrap entries become libs/bootstrap.properties, through getProperties.
	 */
	private static void createBootStrap(String path, Map<String, Object> bootStrap) {
		path = String.format("%s/libs/bootstrap.properties", path);
		ServerTools.writeFile(path, getProperties(bootStrap), false);
	}

	private static void createApplicationConf(String path, Map<String, Object> applicationConf) {
		path = String.format("%s/libs/application-conf.properties", path);
		ServerTools.writeFile(path, getProperties(applicationConf), false);
	}

	/**
	 * Copies the run-debug jar bundled on this client's classpath into libs; a missing resource
	 * aborts the install.
	 */
	private static void createRunDebugPluginFile(String path) {
		byte[] buffer = FileUtil.readResourceFile("/gusen/golden-faas-run-debug.jar");
		if (null == buffer)
			BaseException.throwException("读取插件包失败");
		path = String.format("%s/libs/golden-faas-run-debug.jar", path);
		ServerTools.writeFile(path, buffer, false);
	}

	/**
	 * Places the bundled Spring resource XML at libs/spring, used only on the non-basic install
	 * path.
	 */
	private static void createRunTimeConfig(String path) {
		byte[] buffer = FileUtil.readResourceFile("/gusen/applicationContext-resource.xml");
		if (null == buffer)
			BaseException.throwException("读取配置文件applicationContext-resource.xml失败");
		path = String.format("%s/libs/spring/applicationContext-resource.xml", path);
		ServerTools.writeFile(path, buffer, false);
	}

	/**
	 * Basic installs get a debug config with golden.debug.is-lock=true.
	 */
	private static void createRunDebugConfigFile(String path) {
		path = String.format("%s/debug/debug-config.properties", path);
		ServerTools.writeFile(path, "golden.debug.is-lock=true", false);
	}

	/**
	 * Fills the bundled service.sh template's #{jarName} and #{maxMem} placeholders and writes it
	 * to the install root, marking it runnable on Linux.
	 */
	private static void createServiceSh(String path, String jarName, Double mem) {
		byte[] buffer = FileUtil.readResourceFile("/gusen/service.sh");
		if (null == buffer)
			BaseException.throwException("读取文件service.sh失败");
		String sh = new String(buffer, StandardCharsets.UTF_8);
		sh = sh.replace("#{jarName}", jarName);

		// 替换内存，单位MB
		if (null == mem)
			mem = 1d;
		// mem is a number of gigabytes: null becomes 1 and anything above 16 is capped at 16;
		// nothing raises zero or negative values.
		if (mem > 16)
			mem = 16d;

		// Multiplied by 1024 to megabytes through DoubleUtil.precise with "*"; for example 2.5
		// would become 2560 and the capped 16 would become 16384, written below as "2560m" or
		// "16384m".
		mem = DoubleUtil.precise(mem, 1024d, "*", 0);

		String strmem = Format.format("0", mem);
		sh = sh.replace("#{maxMem}", strmem + "m");

		path = String.format("%s/service.sh", path);
		ServerTools.writeFile(path, sh, false);

		// 赋权
		if (ServerInfo.isLinux())
			LinuxTools.chmodRunAuth(path);
	}

	/**
	 * Requires path/jarFileName to exist, then regenerates the whole service.sh with the new
	 * memory, replacing any manual edits to it.
	 */
	public static void updateShellMem(String path, String jarFileName, double mem) {
		File file = new File(path, jarFileName);
		if (!file.exists())
			BaseException.throwException("安装目录不存在");
		createServiceSh(path, jarFileName, mem);
	}

	/**
	 * Called on every Linux start. When the plugin resource is not bundled it returns silently and
	 * servo.properties is not written either.
	 */
	private static void createServoPluginFile(String path) {
		// 写入jar包
		byte[] buffer = FileUtil.readResourceFile("/gusen/servo-gusen-plugin.jar");
		if (null == buffer)
			return;

		String jarpath = String.format("%s/libs/servo-gusen-plugin.jar", path);
		ServerTools.writeFile(jarpath, buffer, false);

		// 写入配置文件
		String servo = String.format("servo.client.port = %d", ClientProperties.serverPort);
		String confpath = String.format("%s/libs/servo.properties", path);
		ServerTools.writeFile(confpath, servo, false);

	}

	/**
	 * Returns the lines of application-conf.properties, or an empty list when the file is absent.
	 */
	public static List<String> getConfig(String path) {
		String file = String.format("%s/libs/application-conf.properties", path);
		File f = new File(file);
		if (!f.exists()) {
			return new ArrayList<>();
		}

		return ServerTools.readFileLine(file, null, null);
	}

	/**
	 * Returns null when rootpath/subpath is missing. A path without a leading slash gets one. For
	 * example, root "/data/app", subpath "libs" and path "static" list "/data/app/libs/static".
	 * checkInRoot throws if ".." leads outside.
	 */
	public static List<FileInfo> getFileList(String rootpath, String subpath, String path) {
		File root = new File(rootpath, subpath);
		if (!root.exists())
			return null;

		String dir = root.getPath();

		if (null == path)
			path = "";
		if (StringUtil.isNotNull(path)) {
			if (!path.startsWith("/"))
				path = "/" + path;
			dir += path;
		}

		checkInRoot(root, new File(dir));

		return FileUtil.getFilesInDir(dir);
	}

	/**
	 * Returns 0 for a missing root and throws for the logs folder, an empty name, a target outside
	 * the root or an existing entry; otherwise 1 or 0 from mkdirs.
	 */
	public static int newFolder(String rootpath, String subpath, String path, String name) {
		File root = new File(rootpath, subpath);
		if (!root.exists())
			return 0;

		String dir = root.getPath();

		// 限制日志目录
		if ("logs".equals(subpath))
			BaseException.throwException("日志目录不允许创建文件夹");

		if (null == path)
			path = "";
		if (StringUtil.isNotNull(path)) {
			if (!path.startsWith("/"))
				path = "/" + path;
			dir += path;
		}

		if (StringUtil.isNull(name))
			BaseException.throwException("请传值文件名称");

		File file = new File(dir, name);
		checkInRoot(root, file);
		if (file.exists())
			BaseException.throwException("文件已存在，不可重复创建");

		boolean b = file.mkdirs();
		return b ? 1 : 0;
	}

	/**
	 * Both old and new names pass the protection check, and both resolved files must stay inside
	 * root; the result is 1 or 0 from renameTo.
	 */
	public static int rename(String rootpath, String subpath, String path, String name, String newname) {
		File root = new File(rootpath, subpath);
		if (!root.exists())
			BaseException.throwException("父级目录[{}]不存在", root.getPath());

		String dir = root.getPath();

		// 限制日志目录
		if ("logs".equals(subpath))
			BaseException.throwException("日志目录不允许修改文件名称");
		// Protection is checked with path as passed, before null is turned into "".
		checkFileIsProtect(subpath, path, name);

		checkFileIsProtect(subpath, path, newname);

		if (null == path)
			path = "";
		if (StringUtil.isNull(newname))
			BaseException.throwException("请传值目标名称");

		if (!path.startsWith("/"))
			path = "/" + path;

		dir += path;

		File file = new File(dir, name);
		checkInRoot(root, file);
		if (!file.exists())
			BaseException.throwException("源文件[{}]不存在", name);

		File tagfile = new File(dir, newname);
		checkInRoot(root, tagfile);
		boolean b = file.renameTo(tagfile);
		return b ? 1 : 0;
	}

	/**
	 * 删除目录或文件
	 * 
	 * @param rootpath
	 * @param subpath
	 * @param path
	 * @param name
	 * @param force
	 * @return
	 */
	public static int rmFile(String rootpath, String subpath, String path, String name, String force) {
		// A missing root returns 1, the same as success.
		File root = new File(rootpath, subpath);
		if (!root.exists())
			return 1;

		// 检查
		checkFileIsProtect(subpath, path, name);

		// 日志目录只允许删除log.gz文件
		if (StringUtil.equals("logs", subpath) && !name.endsWith("log.gz"))
			BaseException.throwException("不允许删除当前文件");

		String dir = root.getPath();

		if (StringUtil.isNull(name))
			BaseException.throwException("不允许删除修改根路径");

		if (null == path)
			path = "";
		if (!path.startsWith("/"))
			path = "/" + path;

		dir += path;

		File file = new File(dir, name);
		checkInRoot(root, file);

		// 检查是否为文件夹，且内部还有文件
		if (file.isDirectory() && file.listFiles().length > 0) {
			if (StringUtil.equals(force, "1")) {
				FileUtil.deleteDir(file);
				return 1;
			}
			BaseException.throwException("当前文件夹内还存在文件，不可删除；若真要删除，则选择强制删除。");
		}

		boolean b = file.delete();
		return b ? 1 : 0;
	}

	/**
	 * Moves within the root. A missing root returns 1, and the source name is checked for
	 * protection at both locations.
	 */
	public static int moveFile(String rootpath, String subpath, String path, String name, String tarpath) {
		File root = new File(rootpath, subpath);
		if (!root.exists())
			return 1;

		// 检查
		checkFileIsProtect(subpath, path, name);
		checkFileIsProtect(subpath, tarpath, name);

		// 日志目录只允许移动log.gz文件
		if (StringUtil.equals("logs", subpath) && !name.endsWith("log.gz"))
			BaseException.throwException("不允许移动当前文件");

		String dir = root.getPath();

		if (StringUtil.isNull(name))
			BaseException.throwException("不允许移动根路径");

		if (null == path)
			path = "";
		if (null == tarpath)
			tarpath = "";

		if (!path.startsWith("/"))
			path = "/" + path;

		if (!tarpath.startsWith("/"))
			tarpath = "/" + tarpath;

		File sfile = new File(dir + path, name);
		File tfile = new File(dir + tarpath, name);

		// 文件类型
		String fileExtName = null;
		// 判断源文件是否为文件
		if (name.indexOf(".") > 0)
			fileExtName = name.substring(name.indexOf(".")).toLowerCase();

		// 如果目标扩展名符合源文件类型，则直接当作文件处理
		if (StringUtil.isNotNull(fileExtName) && tarpath.toLowerCase().endsWith(fileExtName))
			tfile = new File(dir + tarpath);

		checkInRoot(root, sfile);
		checkInRoot(root, tfile);

		if (!sfile.exists())
			BaseException.throwException("需要移动的文件不存在");

		// Creates the target's parent so renameTo can move into a folder that does not exist yet.
		tfile.getParentFile().mkdirs();

		boolean b = sfile.renameTo(tfile);
		return b ? 1 : 0;
	}

	/**
	 * Same target rules as moveFile, but copies: files through FileUtil.copyFile, folders through
	 * FileUtil.copyDir. Copy failures throw, so a return means 1.
	 */
	public static int cloneFile(String rootpath, String subpath, String path, String name, String tarpath) {
		File root = new File(rootpath, subpath);
		if (!root.exists())
			return 1;

		// 检查
		checkFileIsProtect(subpath, path, name);
		checkFileIsProtect(subpath, tarpath, name);

		// 日志目录只允许复制log.gz文件
		if (StringUtil.equals("logs", subpath) && !name.endsWith("log.gz"))
			BaseException.throwException("不允许移动当前文件");

		String dir = root.getPath();

		if (StringUtil.isNull(name))
			BaseException.throwException("不允许复制根路径");

		if (null == path)
			path = "";
		if (null == tarpath)
			tarpath = "";

		if (!path.startsWith("/"))
			path = "/" + path;

		if (!tarpath.startsWith("/"))
			tarpath = "/" + tarpath;

		File sfile = new File(dir + path, name);
		File tfile = new File(dir + tarpath, name);

		// 文件类型
		String fileExtName = null;
		// 判断源文件是否为文件
		if (name.indexOf(".") > 0)
			fileExtName = name.substring(name.indexOf(".")).toLowerCase();

		// 如果目标扩展名符合源文件类型，则直接当作文件处理
		if (StringUtil.isNotNull(fileExtName) && tarpath.toLowerCase().endsWith(fileExtName))
			tfile = new File(dir + tarpath);

		checkInRoot(root, sfile);
		checkInRoot(root, tfile);

		if (!sfile.exists())
			BaseException.throwException("需要复制的文件不存在");

		tfile.getParentFile().mkdirs();

		if (sfile.isFile()) {
			try {
				FileUtil.copyFile(sfile, tfile);
			} catch (IOException e) {
				BaseException.throwException("复制文件失败：{}", e.getMessage());
			}
		} else {
			try {
				FileUtil.copyDir(sfile.getPath(), tfile.getPath());
			} catch (Exception e) {
				BaseException.throwException("复制文件失败：{}", e.getMessage());
			}
		}

		return 1;
	}

	/**
	 * Moves an uploaded temp file into the root and returns 1. An existing folder with that name
	 * is rejected, and an existing file is replaced. An IOException during the move is logged and
	 * returns 0.
	 */
	public static int upload(String rootpath, String subpath, String path, String name, String tempFile) {
		// 限制日志目录
		if ("logs".equals(subpath))
			BaseException.throwException("日志目录不允许上传文件");

		String filePath = FileUploadUtils.getTempFilePath(tempFile);
		File tempfile = new File(filePath);
		if (!tempfile.exists())
			BaseException.throwException("临时文件[{}]不存在");

		File root = new File(rootpath, subpath);
		if (!root.exists())
			BaseException.throwException("父级目录[{}]不存在，不允许上传文件", root.getPath());

		checkFileIsProtect(subpath, path, name);

		String dir = root.getPath();

		if (null == path)
			path = "";

		if (!path.startsWith("/"))
			path = "/" + path;
		dir += path;

		File parent = new File(dir);
		File file = new File(dir, name);
		// Both the folder and the final file must resolve inside root before the folder is
		// created.
		checkInRoot(root, parent);
		checkInRoot(root, file);

		if (!parent.exists())
			parent.mkdirs();

		if (file.exists() && file.isDirectory())
			BaseException.throwException("目标文件[{}]已存在，且为文件夹", file.getName());

		if (file.exists())
			file.delete();

		try {
			Files.move(tempfile.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			log.error("移动文件失败[{}][{}]", tempfile.getAbsolutePath(), file.getAbsolutePath());
			return 0;
		}

		return 1;
	}

	/**
	 * Deletes the temp upload resolved from tempFile; if it does not exist, nothing happens.
	 */
	public static void removeTempFile(String tempFile) {

		String filePath = FileUploadUtils.getTempFilePath(tempFile);
		File tempfile = new File(filePath);
		if (!tempfile.exists())
			return;

		tempfile.delete();
	}

	/**
	 * 验证是否为可操作文件
	 * 
	 * @param subpath
	 * @param path
	 * @param name
	 */
	private static void checkFileIsProtect(String subpath, String path, String name) {

		// Protection applies only under the libs subpath.
		if (!StringUtil.equals(subpath, "libs"))
			return;

		// 如果是逻辑目录
		if (StringUtil.isNotNull(path) && StringUtil.isNotNull(path.replace("/", ""))) {
			if ((StringUtil.equals("static", path) || StringUtil.equals("/static", path))
					&& StringUtil.equals("index.html", name))
				BaseException.throwException("文件[{}]已被锁定不可编辑。", name);
			return;
		}

		if (libsProtectFiles.contains(name))
			BaseException.throwException("文件[{}]已被锁定不可编辑。", name);

	}

	/**
	 * Resolves and root-checks both the folder and the target, then hands them to downloadFile.
	 */
	public static void download(String rootpath, String subpath, String path, String name, boolean zip,
			HttpServletResponse response) {

		File root = new File(rootpath, subpath);
		if (!root.exists())
			BaseException.throwException("父级目录[{}]不存在", root.getPath());

		String dir = root.getPath();

		if (null == path)
			path = "";

		if (!path.startsWith("/"))
			path = "/" + path;
		dir += path;

		File parent = new File(dir);
		checkInRoot(root, parent);
		checkInRoot(root, new File(dir, name));
		if (!parent.exists())
			BaseException.throwException("父级目录[{}]不存在", dir);

		downloadFile(dir, name, zip, response);

	}

	public static void downloadFile(String parentDir, String fileName, Boolean isZip, HttpServletResponse response) {

		File file = new File(parentDir, fileName);

		if (!file.exists())
			BaseException.throwException("目标文件[{}]不存在", file.getPath());

		// 如果是文件
		isZip = isZip == null ? file.isDirectory() : isZip;
		if (file.isFile() && !isZip) {
			download(file, response);
			return;
		}

		// 创建临时压缩根目录
		String temp = String.format("/%s/%s.zip", StringUtil.GUID(), fileName);
		temp = FileUploadUtils.getTempFilePath(temp);

		File zipfile = new File(temp);
		zipfile.getParentFile().mkdirs();

		if (file.isFile()) {
			try {
				Zip.fileZip(file.getParent(), file.getName(), temp);
			} catch (Exception e) {
				BaseException.throwException("压缩文件失败：{}", e.getMessage());
			}
		} else {
			Zip.zipDir(file.getPath(), temp);
		}

		// The GUID folder is removed in finally, even when streaming fails.
		try {
			download(zipfile, response);
		} finally {
			// 删除临时文件
			FileUtil.deleteDir(zipfile.getParentFile());
		}

	}

	/**
	 * 文件批量下载
	 *
	 * @param rootpath
	 * @param subpath
	 * @param path
	 * @param files
	 * @param response
	 */
	public static void batchDownload(String rootpath, String subpath, String path, String files,
			HttpServletResponse response) {

		// Each comma-listed name is copied into a staging "source" folder beside the zip; names
		// that do not exist are skipped. The staging folder is zipped as <GUID>/<folder name>.zip,
		// streamed, and then the GUID folder is deleted.
		File root = new File(rootpath, subpath);
		if (!root.exists())
			BaseException.throwException("父级目录[{}]不存在", root.getPath());

		String dir = root.getPath();

		if (null == path)
			path = "";

		if (!path.startsWith("/"))
			path = "/" + path;
		dir += path;

		File parent = new File(dir);
		checkInRoot(root, parent);
		if (!parent.exists())
			BaseException.throwException("父级目录[{}]不存在", dir);

		// 创建临时压缩根目录
		String temp = String.format("/%s/%s.zip", StringUtil.GUID(), parent.getName());
		temp = FileUploadUtils.getTempFilePath(temp);
		File zipfile = new File(temp);

		List<String> cpfiles = StringUtil.strToList(files);
		if (StringUtil.isCollNull(cpfiles))
			BaseException.throwException("请指定需要下载的文件");

		// 临时目录
		String srcpath = String.format("%s/source", zipfile.getParent());

		for (String fname : cpfiles) {
			// 待压缩文件临时路径
			String tempfile = String.format("%s/%s", srcpath, fname);
			// 源文件路径
			String sourcefile = String.format("%s/%s", dir, fname);
			File sf = new File(sourcefile);
			checkInRoot(root, sf);
			if (!sf.exists())
				continue;

			File tf = new File(tempfile);
			// A name must resolve inside the staging folder as well as inside root.
			checkInRoot(new File(srcpath), tf);
			tf.getParentFile().mkdirs();

			if (sf.isFile())
				FileUtil.copyFile(sourcefile, tempfile);
			else
				FileUtil.copyDir(sourcefile, tempfile);
		}

		// 压缩
		Zip.zipDir(srcpath, temp);

		try {
			download(zipfile, response);
		} finally {
			// 删除临时文件
			FileUtil.deleteDir(zipfile.getParentFile());
		}

	}

	/**
	 * Streams the file with Content-Length set to its length, then closes both streams in finally;
	 * any error is rethrown as BaseException.
	 */
	private static void download(File file, HttpServletResponse response) {
		// 获取总大小
		long talcount = file.length();
		// 传输字节计数
		long count = 0;
		response.setHeader("Content-Length", new Long(talcount).toString());
		FileInputStream in = null;
		ServletOutputStream stream = null;
		try {
			stream = response.getOutputStream();
			in = new FileInputStream(file);
			// Copies in 512 KB chunks (524288 bytes).
			byte[] buffer = new byte[1024 * 512];
			int r;
			// Stops at the length read at the start or at end of file, whichever comes first.
			while (count < talcount) {
				r = in.read(buffer);
				if (r <= 0)
					break;
				count += r;
				stream.write(buffer, 0, r);
			}
			stream.flush();
		} catch (Exception e) {
			BaseException.throwException("输出文件失败：{}", e.getMessage());
		} finally {
			FileUtil.close(in);
			FileUtil.close(stream);
		}
	}

	/**
	 * 解压缩
	 * 
	 * @param rootpath
	 * @param subpath
	 * @param path
	 * @param name
	 */
	public static int unzip(String rootpath, String subpath, String path, String name) {

		// Extracts a .zip or .jar (any case) into a fresh temp folder and merges it into the
		// archive's own folder through copyDir. Same-named files there are overwritten, and the
		// temp folder is deleted in finally.
		if (StringUtil.isNull(name))
			BaseException.throwException("请指定需要解压缩的文件");

		if (!name.toLowerCase().endsWith(".zip") && !name.toLowerCase().endsWith(".jar"))
			BaseException.throwException("只能解压缩[.zip]的文件");

		File root = new File(rootpath, subpath);
		if (!root.exists())
			BaseException.throwException("上级目录[{}]不存在", root.getPath());

		String dir = root.getPath();

		if (null == path)
			path = "";

		if (!path.startsWith("/"))
			path = "/" + path;
		dir += path;

		File file = new File(dir, name);
		checkInRoot(root, file);
		if (file.exists() && file.isDirectory())
			BaseException.throwException("需要解压的文件为目录，不能解压缩");

		// 创建临时解压缩目录
		String tempdir = String.format("/%s", StringUtil.GUID(), name);
		tempdir = FileUploadUtils.getTempFilePath(tempdir);

		try {
			// 解压缩
			Zip.unzip(file.getPath(), tempdir);

			// 复制文件夹到本级
			copyDir(tempdir, file.getParent());
		} finally {
			// 删除临时解压目录
			FileUtil.deleteDir(tempdir);
		}

		return 1;
	}

	/**
	 * 校验文件路径位于根目录内
	 *
	 * @param root
	 * @param file
	 */
	private static void checkInRoot(File root, File file) {
		// getCanonicalPath resolves ".", ".." and symbolic links on both paths. The target passes
		// when it equals the root or starts with the root plus a separator, so "/a/libs2" fails
		// for root "/a/libs". IOException becomes BaseException.
		try {
			String base = root.getCanonicalPath();
			String target = file.getCanonicalPath();
			if (!target.equals(base) && !target.startsWith(base.endsWith(File.separator) ? base : base + File.separator))
				BaseException.throwException("路径[{}]不在目录[{}]内", file.getPath(), root.getPath());
		} catch (IOException e) {
			BaseException.throwException("解析路径[{}]失败：{}", file.getPath(), e.getMessage());
		}
	}

	/**
	 * 复制文件夹下的所有文件到目标文件夹
	 *
	 * @param src
	 * @param dist
	 */
	private static void copyDir(String src, String dist) {
		// 校验源文件夹路径和目标文件夹路径
		if (null == src || null == dist)
			return;
		// 校验源文件夹路径和目标文件夹路径是否一致
		if (src.equals(dist))
			return;

		// 源文件夹
		File srcPath = new File(src);
		// 目标文件夹
		File distPath = new File(dist);
		// Merges src into dist recursively. It returns quietly for null or equal paths, a source
		// that is a file, or a destination that is a file.
		if (srcPath.isFile())
			return;
		if (distPath.exists() && distPath.isFile())
			return;
		// 判断目标文件夹是否存在
		if (!distPath.exists()) {
			// 创建目标文件夹
			distPath.mkdirs();
		}
		// 遍历并复制源文件夹下的所有目录
		for (File srcFile : srcPath.listFiles()) {
			String name = srcFile.getName();
			File distFile = new File(dist, name);
			// When the destination entry already exists, a file/folder type mismatch throws.
			// Matching folders merge recursively, and matching files are deleted and recopied.
			if (distFile.exists()) {
				if (srcFile.isDirectory() && distFile.isFile())
					BaseException.throwException("目录复制失败：源文件[{}]目标[{}]为目录", srcFile.getPath(), distFile.getPath());
				if (srcFile.isFile() && distFile.isDirectory())
					BaseException.throwException("目录复制失败：源目录[{}]目标[{}]为文件", srcFile.getPath(),
							distFile.getPath());
				if (srcFile.isDirectory()) {
					copyDir(srcFile.getPath(), distFile.getPath());
				} else {
					distFile.delete();
					FileUtil.copyFile(srcFile.getPath(), distFile.getPath());
				}

			} else {

				if (srcFile.isDirectory()) {
					distFile.mkdir();
					// 递归复制子目录下的文件
					copyDir(srcFile.getPath(), distFile.getPath());
				} else {
					FileUtil.copyFile(srcFile.getPath(), distFile.getPath());
				}
			}

		}
	}

}
