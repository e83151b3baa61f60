/*
 * Windows implementation of the server tools, which runs console commands (systeminfo, tasklist,
 * netstat, netsh, wmic) through the inherited exeCmd and parses their text output into beans. It
 * also rewrites servoclient.xml in the run path so that the service starts a jar with a random
 * suffix, and it deletes the other servo-client.* packages. changeStartUpJar writes the jar name
 * that getCurRunJar later reads, and clearOldRunPack keeps only that file. initSystemInfo fills
 * the inherited serverBootTime field.
 */
package com.lorrilio.saas.servo.client.apps.server.tools.system;

import com.lorrilio.framework.boot.utils.exception.BaseException;
import com.lorrilio.framework.boot.utils.utils.StringUtil;
import com.lorrilio.framework.boot.utils.utils.files.FileUtil;
import com.lorrilio.saas.servo.api.bean.SOCKET_TYPE;
import com.lorrilio.saas.servo.api.bean.server.CpuBean;
import com.lorrilio.saas.servo.api.bean.server.FirewallBean;
import com.lorrilio.saas.servo.api.bean.server.NetstatBean;
import com.lorrilio.saas.servo.api.bean.server.ProcessBean;
import com.lorrilio.saas.servo.api.bean.server.ServerUserBean;
import com.lorrilio.saas.servo.client.apps.server.tools.ServerTools;
import com.lorrilio.saas.servo.client.apps.server.tools.system.bean.IOAmount;
import com.lorrilio.saas.servo.client.apps.server.tools.system.bean.WinProcess;
import com.lorrilio.servo.base.comon.utils.GdFilePath;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * windows系统工具类
 */
public class WindowsTools extends ServerTools {

	private static Logger log = LoggerFactory.getLogger(WindowsTools.class);
	
	/**
	 * 初始化系统信息
	 */
	public static void initSystemInfo() {
		
		try {
			log.info("开始初始化windows系统信息...");
			String result = exeCmd("systeminfo");
			
			// Matches both the Chinese and the English label: group 2 is the date made of digits
			// and slashes, and group 3 is the time made of digits and colons. If there is no
			// match, or if parsing fails, serverBootTime stays unchanged and only a log entry is
			// written.
			Matcher match = Pattern.compile("(系统启动时间:|System Boot Time:)\\s*([\\d/]+)\\s*,\\s*([\\d:]+)").matcher(result);
			if(match.find()) {
				//系统启动时间, 日期与时间两段拼接后解析
				serverBootTime = new SimpleDateFormat("yyyy/MM/ddHH:mm:ss").parse(match.group(2) + match.group(3));
			}
			
			log.info("初始化windows系统信息成功...");
		} catch (Exception e) {
			log.error("初始化系统信息失败：{}", e.getMessage());
		}
	}
	
	/**
	 * 获得切换到指定路径的命令
	 * 
	 * @param path - 目录全路径
	 */
	public static String getCdCmd(String path) {
		// A single leading slash is dropped and the drive is switched before the cd, because cmd's
		// cd does not change drives. For example, "/D:\work" becomes "D: & cd D:\work".
		if (path.startsWith("/") || path.startsWith("\\")) {
			path = path.substring(1, path.length());
		}
		return String.format("%s: & cd %s", StringUtil.substringBefore(path, ":"), path);
	}
	
	/**
	 * 获取系统进程详细信息
	 */
	public static List<WinProcess> getProcess() {

		ProcessBuilder pb;
		pb = new ProcessBuilder("tasklist");
		Process p = null;
		try {
			p = pb.start();
			BufferedReader out = new BufferedReader(
					new InputStreamReader(new BufferedInputStream(p.getInputStream()), Charset.forName("GB2312")));
			BufferedReader err = new BufferedReader(new InputStreamReader(new BufferedInputStream(p.getErrorStream())));

			String ostr;
			List<String> results = new ArrayList<>();
			while ((ostr = out.readLine()) != null) {
				if (StringUtil.isNull(ostr)) {
					continue;
				}
				results.add(ostr);
			}
			// stderr is read only when there are fewer than two non-blank lines. If stderr is
			// empty, the code goes on to results.get(1), the catch below logs the exception, and
			// the method returns null.
			if (results.isEmpty() || results.size() < 2) {
				String estr = err.readLine();
				if (estr != null) {
					BaseException.throwException("执行命令失败：{}", estr);
				}
			}
			// The second non-blank line is the underline row. Its space-separated runs give the
			// width of each column, and parseProcessItem uses those widths.
			List<String> heads = StringUtil.strToList(results.get(1), " ");
			List<WinProcess> list = new ArrayList<>();
			for (int i = 2; i < results.size(); i++) {
				WinProcess item = parseProcessItem(results.get(i), heads);
				list.add(item);
			}
			return list;
		} catch (Exception e) {
			log.error("获取系统进程失败：{}", e.getMessage());
		} finally {
			// Runs on success and on failure, so all three process streams are closed and the
			// child process is ended either way.
			if (p != null) {
				try {
					p.getInputStream().close();
					p.getErrorStream().close();
					p.getOutputStream().close();
				} catch (IOException e) {
					log.error("关闭进程流失败：{}", e.getMessage());
				}
				p.destroy();
			}
		}
		return null;
	}

	/**
	 * Slices the line by fixed widths: each of the first four columns takes its header width plus
	 * one separator character, and the fifth column is the rest of the line. With widths 25, 8, 16
	 * and 11, the name is characters 0–24 and the PID is the next 8 characters after one skipped
	 * space. Any shorter line throws.
	 */
	private static WinProcess parseProcessItem(String line, List<String> heads) {

		int len0 = heads.get(0).length();
		int len1 = heads.get(1).length();
		int len2 = heads.get(2).length();
		int len3 = heads.get(3).length();
		// 按每个头的宽度截取各列
		String str0 = line.substring(0, len0);
		line = line.substring(len0 + 1);
		String str1 = line.substring(0, len1);
		line = line.substring(len1 + 1);
		String str2 = line.substring(0, len2);
		line = line.substring(len2 + 1);
		String str3 = line.substring(0, len3);
		String str4 = line.substring(len3 + 1);

		WinProcess bean = new WinProcess();
		bean.setName(str0.trim());
		bean.setPid(Integer.parseInt(str1.trim()));
		bean.setSession(str2.trim());
		bean.setSessionId(Integer.parseInt(str3.trim()));
		String mem = str4.trim();
		bean.setMemName(mem);
		// Memory is parsed only when it has a unit after a space. For example, "12,345 K" becomes
		// 12345, and memName keeps the raw text.
		if (mem.indexOf(" ") > 0) {
			mem = mem.substring(0, mem.indexOf(" ")).trim();
			mem = mem.replaceAll(",", "");
			bean.setMemSize(Long.parseLong(mem));
		}
		return bean;
	}
	
	/**
	 * 开放指定端口
	 * @param port 端口号
	 * @param type 开放协议的类型SOCKET_TYPE
	 */
	public static void firewallAdd(String port, SOCKET_TYPE type) {
		
		String ty = null;
		if(type == SOCKET_TYPE.TCP) {
			ty = "TCP";
		}else if(type == SOCKET_TYPE.UDP) {
			ty = "UDP";
		}else {
			BaseException.throwException("协议类型错误");
		}
		
		checkPort(port);
		// The rule name includes the protocol and the port, for example "Guthon Application
		// TCP8080". firewallDel builds the same name, so it deletes the rule made here.
		String cmd = "netsh advfirewall firewall add rule name=\"Guthon Application %s%s\" dir=in action=allow protocol=%s localport=%s";
		cmd = String.format(cmd, ty, port, ty, port);
		String ret = exeCmd(cmd);
		// A null result counts as success, and so does output that contains the localized "确定" or
		// "Ok.". Any other output is passed to BaseException as the message.
		if(null == ret) {return;}
		if(ret.indexOf("确定") >= 0 || ret.indexOf("Ok.") >= 0) {
			return;
		}
		
		BaseException.throwException(ret);
	}
	
	/**
	 * 屏蔽指定端口
	 * @param port 端口号
	 * @param type 开放协议的类型SOCKET_TYPE
	 */
	public static void firewallDel(String port, SOCKET_TYPE type) {
		
		String ty = null;
		if(type == SOCKET_TYPE.TCP) {
			ty = "TCP";
		}else if(type == SOCKET_TYPE.UDP) {
			ty = "UDP";
		}else {
			BaseException.throwException("协议类型错误");
		}
		
		checkPort(port);
		String cmd = "netsh advfirewall firewall delete rule name=\"Guthon Application %s%s\" dir=in protocol=%s localport=%s";
		cmd = String.format(cmd, ty, port, ty, port);
		String ret = exeCmd(cmd);
		if(null == ret) {return;}
		if(ret.indexOf("确定") >= 0 || ret.indexOf("Ok.") >= 0) {
			return;
		}
		
		BaseException.throwException(ret);
	}
	
	/**
	 * 重启当前客户端服务
	 */
	public static void restartThisService() throws IOException {

		// Uses the isRootUser flag from LinuxTools as the gate. exec starts the restart command
		// and does not wait for it to finish.
		if (!LinuxTools.isRootUser) {
			BaseException.throwException(
					"当前主机客户端服务不是以windows服务的方式启动，无法重启服务，请手工重启。");
		}
		
		String cmd = "servoclient.exe restart" ;
		String[] arr = {"cmd", "/c", cmd};

		log.info("开始发送重启命令....");
		Runtime.getRuntime().exec(arr);
	}
	
	/**
	 * 系统更新完成后，修改Xml文件的启动路径文件目录
	 * 
	 * @param rand 随机码
	 */
	public static void changeStartUpJar(String rand) throws IOException {
		//servoclient.xml
		File xmlfile = new File(GdFilePath.getRunPath(), "servoclient.xml");
		if(!xmlfile.exists()) {return;}
		 
		byte[] buffer = FileUtil.readFile(xmlfile);
		String xml = new String(buffer, StandardCharsets.UTF_8);
		String k = "\\servo-client";
		// Nothing is written unless "\servo-client" occurs. Only the first occurrence is changed.
		if(xml.indexOf(k) < 0) {return;}
		StringBuffer content = new StringBuffer();
		String t = xml.substring(0, xml.indexOf(k) + k.length());
		content.append(t);
		xml = xml.substring(t.length());
		// Drops everything between "\servo-client" and the next ".jar" and inserts "." plus rand.
		// For example, "\servo-client.old.jar<" with rand "x9" becomes "\servo-client.x9.jar<".
		xml = xml.substring(xml.indexOf(".jar"));
		content.append(".").append(rand).append(xml);
		xml = content.toString();
		FileUtil.saveFile(xmlfile.getPath(), xml.getBytes(StandardCharsets.UTF_8));
	}
	
	/**
	 * 获取当前启动的jar包名
	 */
	public static String getCurRunJar() {
		File xmlfile = new File(GdFilePath.getRunPath(), "servoclient.xml");
		if(!xmlfile.exists()) {return null;}
		try {
			byte[] buffer = FileUtil.readFile(xmlfile);
			String xml = new String(buffer, StandardCharsets.UTF_8);
			String k = "\\servo-client";
			if(xml.indexOf(k) < 0) {return null;}
			// Keeps the text from just after the backslash up to the next '<', for example
			// "servo-client.x9.jar". That is the exact file name clearOldRunPack compares against.
			xml = xml.substring(xml.indexOf(k) + 1);
			xml = xml.substring(0, xml.indexOf("<"));
			return xml;
		} catch (IOException e) {
			log.error(e.getMessage());
		}
		return null;
	}
	
	/**
	 * 清除历史版本启动的文件包
	 */
	public static void clearOldRunPack() {
		String newname = getCurRunJar();
		if(null == newname) {return;}
		File root = new File(GdFilePath.getRunPath());
		File[] files = root.listFiles();
		for (File file : files) {
			String name = file.getName();
			// Any file in the run path whose name starts with "servo-client." is deleted unless it
			// is the current jar. Deletion failures are ignored.
			if(name.equals(newname)) {continue;}
			if(name.startsWith("servo-client.")) {
				file.delete();
			}
		}
	}

	/**
	 * 获取网络流量
	 */
	public static IOAmount getNetFlow() {
		String result = exeCmd("netstat -e");
		// Captures the first two numbers that are separated only by whitespace. Group 2 is passed
		// to IOAmount first and group 1 second. For example, "Bytes 1000 2000" gives
		// IOAmount(2000, 1000).
		String regExp = "^[^\\d]+(\\d+)\\s+(\\d+)[^\\d]+[\\s\\S]*$";
		Matcher match = Pattern.compile(regExp).matcher(result);
		if(match.find()) {
			return new IOAmount(Long.valueOf(match.group(2)), Long.valueOf(match.group(1)));
		}
		return null;
	}
	
    /**
     * 获取 Windows 当前登录的用户列表
     * 
    * @return 用户对象列表
    */
	public static List<ServerUserBean> getServerUsers() {
		List<ServerUserBean> users = new ArrayList<>();
		String userName = null;
		if(StringUtil.isNotBlank(userName)) {
			ServerUserBean user = new ServerUserBean();
			user.setUserName(userName);
			user.setLoginTime(getServerStartTime());
			user.setLoginIP("localhost");
			users.add(user);
		}
		return users;
	}
	
	public static String exePowershellCmd_DELETE(String cmd) {
		try {
			Process process = Runtime.getRuntime().exec("powershell.exe " + cmd);
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			
			String line;
			// Lines are joined with no separator. waitFor is called only after the output has been
			// fully read.
			String output = "";
		    while ((line = reader.readLine()) != null) {
		    	output += line;
		    }
		    process.waitFor();
		    reader.close();
			
			return output;
		} catch (IOException | InterruptedException e) {
			BaseException.throwException(e.getMessage());
		}
		return null;
	}
	
	public static String exeWmicGet(String type, String cols) {
		String result = exeCmd(String.format("wmic %s get %s", type, cols));
		if(StringUtil.isBlank(result)) {
			return null;
		}
		// The first line holds the column name and the second holds the value. For example,
		// "NumberOfCores\n4" gives "4", and output with a single line gives null.
		String[] split = result.trim().split("\\n");
		if(split.length < 2) {
			return null;
		}
		
		// 第一行为列名，返回第二行的值
		return split[1].trim();
	}
	
	public static CpuBean getCpuInfo() {
		CpuBean cpuBean = new CpuBean();
		
		cpuBean.setModel(exeWmicGet("cpu", "name"));
		cpuBean.setCores(Integer.valueOf(exeWmicGet("cpu", "NumberOfCores")));
		cpuBean.setLogicalProcessors(Integer.valueOf(exeWmicGet("cpu", "NumberOfLogicalProcessors")));
		cpuBean.setMaxClockSpeed(Double.valueOf(exeWmicGet("cpu", "MaxClockSpeed")));
		cpuBean.setCurrentClockSpeed(Double.valueOf(exeWmicGet("cpu", "CurrentClockSpeed")));

		return cpuBean;
	}
	
	/**
	 * 获取防火墙列表
	 */
	public static List<FirewallBean> getFirewallList() {
		ArrayList<FirewallBean> list = new ArrayList<>();
		// Full-width spaces are removed first. Splitting on the Action label makes each chunk end
		// where a rule's Action field begins, so each chunk holds one rule's fields.
		String str = exeCmd("netsh advfirewall firewall show rule name=all dir=in").replace("　", "");
		String[] ruleArr = str.split("(操作:)|(Action:)");
		rules:
		for(String rule : ruleArr) {
			FirewallBean firewall = new FirewallBean();
			String[] items = rule.split("\n");
			for(String item : items) {
				// The line is split at the first colon only, so values that contain colons stay
				// whole. Keys lose their spaces and are lowercased, so "Rule Name" matches
				// "rulename".
				String[] itemArr = item.trim().split(":", 2);
				if(itemArr.length != 2) {continue;}
				String key = itemArr[0].replace(" ", "").toLowerCase();
				String value = itemArr[1].trim();
				switch (key) {
				case "enabled":
				case "已启用":
					firewall.setState(value.contains("是")||value.contains("Yes")?1:0);break;
				case "protocol":
				case "协议":
					firewall.setProtocol(value.toUpperCase());break;
				case "localport":
				case "本地端口":
					// 端口非数字或范围时跳过该规则
					if(value.matches("[\\d-]+")) {firewall.setLocalPort(value);}else {continue rules;}break;
				case "remoteip":
				case "远程ip":
					if(value.matches("[\\d\\.]+")) {firewall.setRemoteIp(value);}break;
				case "localip":
				case "本地ip":
					if(value.matches("[\\d\\.]+")) {firewall.setLocalIp(value);}break;
				case "rulename":
				case "规则名称":
					firewall.setRuleName(value);break;
				}
			}
			// A rule is returned only if it was marked enabled and had a numeric port or port
			// range.
			if(firewall.getState()==1 && firewall.getLocalPort()!=null) {
				list.add(firewall);
			}
		}
		return list;
	}
	
	/**
	 * type 1 means TCP and any other value means UDP. optType 1 adds a rule and optType 2 deletes
	 * one; any other optType is reported through BaseException.
	 */
	public static void modifyFirewallPort(String name, String port, int type, int optType) {
		String protocol = type==1?"TCP":"UDP";
		String cmd = null;
		if(optType == 1) { // add
			// Quotes inside the given name are stripped so that the name stays one quoted
			// argument. A blank name on add becomes "Allow_TCP_8080" for TCP port 8080.
			name = StringUtil.isBlank(name) ? String.format("\"Allow_%s_%s\"", protocol, port) : String.format("\"%s\"", name.replace("\"", ""));
			cmd = "netsh advfirewall firewall add rule name=%s dir=in action=allow protocol=%s localport=%s";
		}else if(optType == 2) { // delete
			// A blank name on delete becomes all, so every inbound rule that matches the protocol
			// and port is removed.
			name = StringUtil.isBlank(name) ? "all" : String.format("\"%s\"", name.replace("\"", ""));
			cmd = "netsh advfirewall firewall delete rule name=%s dir=in protocol=%s localport=%s";
		}else {
			BaseException.throwException("无效的操作类型{}", optType);
		}
		checkPort(port);
		cmd = String.format(cmd, name, protocol, port);
		String result = exeCmd(cmd);
		// The command output is searched for an administrator message, because netsh reports
		// missing rights in its output.
		if(result.contains("admin") || result.contains("管理员")) {
			BaseException.throwException("{}{}", "服务非以管理员身份启动？", result);
		}
	}
	
	private static void checkPort(String port) {
		// A null port passes the check. Otherwise only word characters, commas and hyphens are
		// allowed, such as "80,443" or "1000-2000", so values with spaces or quotes are rejected
		// before they reach netsh.
		if (port != null && !port.matches("[\\w,\\-]+")) {
			BaseException.throwException("端口格式错误：{}", port);
		}
	}
	
	public static List<ProcessBean> getProcessList() {
		ArrayList<ProcessBean> list = new ArrayList<>();
		// Only row index 0 is skipped, and that skip applies to the sorted output. Each row then
		// loses its outer quotes and is split on "," or on a lone quote, and a row is kept only if
		// it yields exactly five fields.
		String tasks = exeCmd("tasklist /FO CSV | sort /+5 /r");// tasklist /FO CSV | sort /+5 /r -- FO类型 CSV 排序5/倒序
		String[] taskArr = tasks.trim().split("\n");
		for(int i=0; i<taskArr.length; i++) {
			if(i==0) {continue;} // 跳过第一行
			String task = taskArr[i].trim();
			task = task.substring(1, task.length()-1);
			String[] items = task.split("(\",\")|(\")");
			if(items.length != 5) {continue;}
			ProcessBean process = new ProcessBean();
			process.setName(getProcessNameFromCmd(items[0]));
			process.setCommand(items[0]);
			process.setPid(Integer.valueOf(items[1]));
			process.setCpuUsedPercent(Double.parseDouble(items[3]));
			process.setMemoryUsed(items[4]);
			// Only the digits are kept. For example, "12,345 K" gives 12345.
			process.setMemoryUsedKB(Integer.valueOf(items[4].replaceAll("[^\\d]", "")));
			
			process.setState("-");
			process.setUser("-");
			list.add(process);
		}
		
		return list;
	}
	
	/**
	 * 获取系统端口占用列表
	 */
	public static List<NetstatBean> getNetstatList() {
		
		ArrayList<NetstatBean> list = new ArrayList<>();
		
		HashMap<String, String> procMap = new HashMap<>();
		String processes = exeCmd("tasklist");
		String[] procArr = processes.trim().split("\n");
		for(int i=0; i<procArr.length; i++) {
			// Maps each PID, the second whitespace token, to the first token of its tasklist row.
			// The first three lines are skipped, which are the blank line, the header and the
			// underline.
			if(i<=2) {continue;} // 跳过标题行
			String proc = procArr[i].trim();
			String[] items = proc.split("\\s+");
			if(items.length >= 2) {
				procMap.put(items[1], items[0]);
			}
		}
		
		String tasks = exeCmd("netstat -ano");
		String[] taskArr = tasks.trim().split("\n");
		for(int i=0; i<taskArr.length; i++) {
			if(i<=3) {continue;} // 跳过标题行
			String task = taskArr[i].trim();
			String[] items = task.split("\\s+");
			// Only rows with exactly five tokens are kept: protocol, local address, remote
			// address, state and PID. The program name comes from the tasklist map and is null if
			// that PID is not listed.
			if(items.length != 5) {continue;}
			NetstatBean net = new NetstatBean();
			String pid = items[4];
			net.setPid(Integer.valueOf(pid));
			net.setProtocol(items[0]);
			net.setLocalAddress(items[1]);
			net.setRemoteAddress(items[2]);
			net.setState(items[3]);
			net.setProgramName(procMap.get(pid));
			
			list.add(net);
		}
		
		return list;
	}

}
