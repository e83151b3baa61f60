/*
 * Keeps an in-memory model of one nginx config file and rewrites that file from it. Each public
 * operation except getConf's caller-side use first runs check, which reads the path from client
 * properties and parses the file once into the static nginxBean; later calls reuse that model.
 * Parsing is a line-by-line descent: loadConf takes lines off the front of one shared list and
 * hands that same list to parseUpstreamServers, parseServer and parseLocation, which each consume
 * lines up to their closing brace. updateHost and removeHost edit the model and then write
 * generateConf's output over the file, while start, stop and restart run systemctl commands.
 */
package com.lorrilio.saas.servo.client.apps.nginx.tools;

import com.lorrilio.framework.boot.utils.core.NumberTools;
import com.lorrilio.framework.boot.utils.exception.BaseException;
import com.lorrilio.framework.boot.utils.utils.StringUtil;
import com.lorrilio.framework.boot.utils.utils.files.FileUtil;
import com.lorrilio.framework.boot.utils.utils.tools.Format;
import com.lorrilio.saas.servo.api.bean.nginx.NginxBean;
import com.lorrilio.saas.servo.api.bean.nginx.NginxLocation;
import com.lorrilio.saas.servo.api.bean.nginx.NginxServer;
import com.lorrilio.saas.servo.api.bean.nginx.NginxUpstream;
import com.lorrilio.saas.servo.client.apps.server.info.ServerInfo;
import com.lorrilio.saas.servo.client.apps.server.tools.ServerTools;
import com.lorrilio.saas.servo.client.common.init.ClientProperties;
import com.lorrilio.servo.core.common.utils.ClientUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NginxTools extends ClientUtils {
	
	private static Logger log = LoggerFactory.getLogger(NginxTools.class);
	
	/**
	 * Set by check from ClientProperties and reused as the write target for every regeneration.
	 */
	private static String confPath;
	
	/**
	 * Parsed model shared by all callers; it stays null until a load succeeds, and check uses that
	 * null to decide whether to load.
	 */
	private static NginxBean nginxBean;
	
	/**
	 * These directive names are matched as line prefixes, so a longer name that starts with the
	 * same text also matches.
	 */
	private static final String server = "server";
	
	private static final String upstream = "upstream";
	
	private static final String listen = "listen";
	
	private static final String server_name = "server_name";
	
	private static final String location = "location";
	
	private static final String include = "include";
	
	private static final String proxy_pass = "proxy_pass";
	
	private static final String root = "root";
	
	private static final String index = "index";
	
	/**
	 * Windows is rejected on every call, even after a successful load. Loading happens only while
	 * nginxBean is null; a missing file or a read failure leaves it null, so the final test
	 * reports the path as invalid and the next call tries again.
	 */
	public static void check() {
		if(ServerInfo.isWindows()) {
			BaseException.throwException("当前环境为Windows环境，不支持nginx功能！");
		}
		if(null != nginxBean) {
			return;
		}
		confPath = ClientProperties.nginxConfPath;
		if(StringUtil.isBlank(confPath)) {
			BaseException.throwException("nginx配置文件路径未配置！");
		}
		loadConf(confPath);
		if(null == nginxBean) {
			BaseException.throwException("NGINX配置文件:[{}]无效", confPath);
		}
	}
	
	/**
	 * check is called for its environment and config validation; the systemctl command itself does
	 * not use the parsed model.
	 */
	public static void start() {
		check();
		ServerTools.exeCmd("systemctl start nginx");
	}
	
	public static void stop() {
		check();
		ServerTools.exeCmd("systemctl stop nginx");
	}
	
	public static void restart() {
		check();
		ServerTools.exeCmd("systemctl restart nginx");
	}
	
	/**
	 * Removes the first server whose server_name equals host and then rewrites the file; with no
	 * match nothing is written. Breaking right after remove keeps the for-each loop from
	 * continuing over the changed list.
	 */
	public static void removeHost(String host) {
		check();
		boolean isAdd = false;
		for(NginxServer ngs : nginxBean.getServer()) {
			if(StringUtil.equals(ngs.getServerName(), host)) {
				nginxBean.getServer().remove(ngs);
				isAdd = true;
				break;
			}
		}
		if(!isAdd) {
			return;
		}
		String str = generateConf();
		ServerTools.writeFile(confPath, str, false);
	}
	
	/**
	 * Returns the cached model itself, so any change a caller makes to it appears in the next
	 * generated file.
	 */
	public static NginxBean getConf() {
		check();
		return nginxBean;
	}
	
	/**
	 * server_name and at least one location are required. Every string that will be written into a
	 * directive is checked, so it cannot end that directive or open or close a block.
	 */
	public static void updateHost(NginxServer server) {
		check();
		if(null == nginxBean.getServer()) {
			nginxBean.setServer(new ArrayList<NginxServer>());
		}
		Map<String, NginxLocation> location = server.getLocation();
		if(StringUtil.isNull(server.getServerName())) {
			BaseException.throwException("[hostname]未设置");
		}
		if(null == location || location.isEmpty()) {
			BaseException.throwException("[location]未设置");
		}
		checkValue("hostname", server.getServerName());
		checkValues("include", server.getIncludes());
		for(Map.Entry<String, NginxLocation> entry : location.entrySet()) {
			checkValue("location", entry.getKey());
			NginxLocation local = entry.getValue();
			// A null location value passes validation and is later emitted as an empty location
			// block.
			if(null == local) {
				continue;
			}
			checkValue("proxy_pass", local.getProxyPass());
			checkValue("root", local.getRoot());
			checkValue("index", local.getIndex());
			checkValues("include", local.getIncludes());
		}
		// An existing server with the same name is removed and the new one appended, so a replaced
		// host moves to the end of the generated file.
		boolean isAdd = false;
		for(NginxServer ngs : nginxBean.getServer()) {
			if(StringUtil.equals(ngs.getServerName(), server.getServerName())) {
				nginxBean.getServer().remove(ngs);
				nginxBean.getServer().add(server);
				isAdd = true;
				break;
			}
		}
		if(!isAdd) {
			nginxBean.getServer().add(server);
		}
		String str = generateConf();
		ServerTools.writeFile(confPath, str, false);
	}
	
	/**
	 * A null list is allowed and skips the check.
	 */
	private static void checkValues(String name, List<String> values) {
		if(null == values) {
			return;
		}
		for(String value : values) {
			checkValue(name, value);
		}
	}
	
	private static void checkValue(String name, String value) {
		if(null == value) {
			return;
		}
		for(char c : value.toCharArray()) {
			if(c == ';' || c == '{' || c == '}' || c == '\n' || c == '\r') {
				BaseException.throwException("[" + name + "]包含非法字符");
			}
		}
	}
	
	/**
	 * The header records the current time and marks the file as generated. Upstream blocks come
	 * first, then every server block; only what the parser kept is written, so other content of
	 * the original file does not survive a rewrite.
	 */
	private static String generateConf() {
		StringBuffer sb = new StringBuffer();
		sb.append("##############################################################").append("\n");
		sb.append("## update : ").append(Format.datetime("yyyy-MM-dd HH:mm:ss")).append("\n");
		sb.append("## des : ").append("本文件由伺服服务自动创建，请不要手工修改本文件内容").append("\n");
		sb.append("##############################################################").append("\n\n");
		sb.append(buildUpstream());
		sb.append(buildServer());
		return sb.toString();
	}
	
	/**
	 * Each server gets listen (80 when unset), server_name, and access and error logs named after
	 * the server under logs/saas, followed by its locations and then its server-level includes.
	 */
	private static Object buildServer() {
		List<NginxServer> servers = nginxBean.getServer();
		StringBuffer sb = new StringBuffer();
		for(NginxServer server : servers) {
			sb.append("server {\n");
			Integer port = server.getListen();
			if(null == port) {
				port = 80;
			}
			sb.append("\t").append(String.format("listen %d;\n", port));
			sb.append("\t").append(String.format("server_name %s;\n", server.getServerName()));
			String acclog = String.format("access_log logs/saas/%s.access.log main;\n", server.getServerName());
			sb.append("\t").append(acclog);
			String errlog = String.format("error_log logs/saas/%s.error.log error;\n", server.getServerName());
			sb.append("\t").append(errlog);
			if(null != server.getLocation()) {
				sb.append(buildLocation(server.getLocation()));
			}
			if(null != server.getIncludes() && !server.getIncludes().isEmpty()) {
				for(String include : server.getIncludes()) {
					sb.append("\t").append(String.format("include %s;\n", include));
				}
			}
			sb.append("}\n\n");
		}
		return sb.toString();
	}
	
	/**
	 * Locations are emitted in the map's iteration order; parsed servers hold a LinkedHashMap, so
	 * file order is kept. Inside each block the order is proxy_pass, includes, root, index, each
	 * written only when set.
	 */
	private static Object buildLocation(Map<String, NginxLocation> locals) {
		StringBuffer sb = new StringBuffer();
		for(String k : locals.keySet()) {
			NginxLocation local = locals.get(k);
			if(null == local) {
				local = new NginxLocation();
			}
			sb.append("\t").append(String.format("location %s {\n", k));
			if(StringUtil.isNotNull(local.getProxyPass())) {
				sb.append("\t\t").append(String.format("proxy_pass %s;\n", local.getProxyPass()));
			}
			if(null != local.getIncludes() && !local.getIncludes().isEmpty()) {
				for(String include : local.getIncludes()) {
					sb.append("\t\t").append(String.format("include %s;\n", include));
				}
			}
			if(StringUtil.isNotNull(local.getRoot())) {
				sb.append("\t\t").append(String.format("root %s;\n", local.getRoot()));
			}
			if(StringUtil.isNotNull(local.getIndex())) {
				sb.append("\t\t").append(String.format("index %s;\n", local.getIndex()));
			}
			sb.append("\t}\n");
		}
		return sb.toString();
	}
	
	/**
	 * Returns an empty string when there are no upstreams. Upstreams parsed from the file sit in a
	 * HashMap, so their output order need not match the file.
	 */
	private static String buildUpstream() {
		Map<String, List<NginxUpstream>> upstream = nginxBean.getUpstream();
		if(null == upstream || upstream.isEmpty()) {
			return "";
		}
		StringBuffer sb = new StringBuffer();
		for(String k : upstream.keySet()) {
			sb.append(String.format("upstream %s {", k)).append("\n");
			List<NginxUpstream> servers = upstream.get(k);
			for(NginxUpstream server : servers) {
				String weight = "";
				if(NumberTools.isNotZero(server.getWeight())) {
					weight = " weight=" + server.getWeight();
				}
				String ip = server.getIp();
				Integer port = server.getPort();
				if(null == port) {
					port = 80;
				}
				String temp = String.format("server %s:%d%s;", ip, port, weight);
				sb.append("\t").append(temp).append("\n");
			}
			sb.append("}").append("\n\n");
		}
		return sb.toString();
	}
	
	public static void main(String[] args) {
		String f = "d:/www.conf";
		loadConf(f);
		String str = generateConf();
		ServerTools.writeFile("d:/new.conf", str, false);
	}
	
	/**
	 * Returns quietly when the file does not exist, which check then reports as an invalid config
	 * path.
	 */
	@SuppressWarnings("unused")
	private static void loadConf(String filePath) {
		File file = new File(filePath);
		if(!file.exists()) {
			return;
		}
		//在nginx目录下创建logs/saas日志目录
		String logpath = file.getParentFile().getParentFile().getPath();
		if(!logpath.endsWith("/nginx")) {
			logpath = file.getParentFile().getParentFile().getParentFile().getPath();
		}
		logpath = String.format("%s/logs/saas", logpath);
		File logdir = new File(logpath);
		if(!logdir.exists()) {
			logdir.mkdirs();
		}
		
		
		String context = null;
		try {
			byte[] buffer = FileUtil.readFile(file);
			context = new String(buffer, StandardCharsets.UTF_8);
		}catch (Exception e) {
			log.error("加载NGINX配置文件失败："+e.getMessage());
			return;
		}
		// At the top level only upstream and server openers are recognised; other lines, such as
		// an http opener and its closing brace, are skipped.
		List<String> lines = StringUtil.strToList(context, "\n");
		NginxBean result = new NginxBean();
		Map<String, List<NginxUpstream>> upstreams = new HashMap<String, List<NginxUpstream>>();
		result.setServer(new ArrayList<NginxServer>());
		result.setUpstream(upstreams);
		while(lines.size() > 0) {
			String line = lines.get(0);
			lines.remove(0);
			line = line.trim();
			if(StringUtil.isNull(line)) {
				continue;
			}
			// "upstream backend {" becomes the name "backend" by dropping the keyword and the last
			// character, so the opening brace must end the same line.
			if(line.startsWith(upstream)) {
				line = line.substring(upstream.length()).trim();
				line  = line.substring(0, line.length() - 1).trim();
				upstreams.put(line, parseUpstreamServers(lines));
				continue;
			}
			if(line.startsWith(server)) {
				NginxServer ngserver = parseServer(lines);
				result.getServer().add(ngserver);
				continue;
			}
		}
		// The model is set only after the whole file has been read, so an exception while parsing
		// leaves nginxBean unchanged.
		nginxBean = result;
	}
	
	/**
	 * Consumes lines up to the first line that is exactly "}"; listen, server_name, location and
	 * include are kept and other directives are dropped. A location opener passes the list to
	 * parseLocation, which consumes that block including its brace.
	 */
	private static NginxServer parseServer(List<String> lines) {
		NginxServer result = new NginxServer();
		while(lines.size() > 0) {
			String line = lines.get(0).trim();
			lines.remove(0);
			if(line.equals("}")) {
				break;
			}
			if(line.startsWith(listen)) {
				line = parseConfigValue(line).split("\\s+")[0];
				line = line.substring(line.lastIndexOf(":") + 1);
				result.setListen(Integer.parseInt(line));
				continue;
			}
			if(line.startsWith(server_name)) {
				line = parseConfigValue(line);
				result.setServerName(line);
				continue;
			}
			if(line.startsWith(location)) {
				line = parseConfigValue(line);
				Map<String, NginxLocation> map = result.getLocation();
				if(null == map) {
					map = new LinkedHashMap<>();
					result.setLocation(map);
				}
				map.put(line, parseLocation(lines));
				continue;
			}
			if(line.startsWith(include)) {
				List<String> ls = result.getIncludes();
				if(null == ls) {
					ls = new ArrayList<String>();
					result.setIncludes(ls);
				}
				line = parseConfigValue(line);
				ls.add(line);
			}
		}
		return result;
	}
	
	/**
	 * Keeps include, proxy_pass, root and index, and stops at the first line that is exactly "}".
	 */
	private static NginxLocation parseLocation(List<String> lines) {
		NginxLocation result = new NginxLocation();
		while(lines.size() > 0) {
			String line = lines.get(0).trim();
			lines.remove(0);
			if(line.equals("}")) {
				break;
			}
			if(line.startsWith(include)) {
				List<String> ls = result.getIncludes();
				if(null == ls) {
					ls = new ArrayList<String>();
					result.setIncludes(ls);
				}
				line = parseConfigValue(line);
				ls.add(line);
				continue;
			}
			if(line.startsWith(proxy_pass)) {
				line = parseConfigValue(line);
				result.setProxyPass(line);
				continue;
			}
			if(line.startsWith(root)) {
				line = parseConfigValue(line);
				result.setRoot(line);
				continue;
			}
			if(line.startsWith(index)) {
				line = parseConfigValue(line);
				result.setIndex(line);
				continue;
			}
		}
		return result;
	}
	
	private static String parseConfigValue(String line) {
		line = line.trim();
		line = line.substring(0, line.length() - 1).trim();
		line = line.substring(line.indexOf(" ")).trim();
		return line;
	}
	
	/**
	 * Each "server host:port weight=n;" line becomes one entry; tokens other than weight= are
	 * ignored, and the block ends at its "}".
	 */
	private static List<NginxUpstream> parseUpstreamServers(List<String> lines) {
		List<NginxUpstream> result = new ArrayList<NginxUpstream>();
		while(lines.size() > 0) {
			String line = lines.get(0).trim();
			lines.remove(0);
			if(line.equals("}")) {
				break;
			}
			if(!line.startsWith(server)) {
				continue;
			}
			line = line.substring(server.length()).trim();
			line = line.substring(0, line.length() - 1);
			Integer weight = null;
			String[] parts = line.trim().split("\\s+");
			line = parts[0];
			for(int i = 1; i < parts.length; i++) {
				if(parts[i].startsWith("weight=")) {
					weight = Integer.parseInt(parts[i].substring("weight=".length()));
				}
			}
			line = line.trim();
			String ip = line;
			Integer port = null;
			// A colon counts only after at least one character; without one, port stays null and
			// buildUpstream writes 80.
			if(line.indexOf(":") > 0) {
				String[] ss = line.split(":");
				ip = ss[0];
				port = Integer.parseInt(ss[1]);
			}
			NginxUpstream bean = new NginxUpstream();
			bean.setIp(ip);
			bean.setPort(port);
			bean.setWeight(weight);
			result.add(bean);
		}
		return result;
	}
}
