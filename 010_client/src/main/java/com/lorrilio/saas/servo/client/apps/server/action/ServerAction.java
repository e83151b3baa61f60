/*
 * Spring controller under /servo/client/server/ that answers requests about this host. Most
 * endpoints run one ServerInfo or ServerTools query, store the result with setBean under a fixed
 * key and return mobileAjaxReturn(). Any exception is logged and returned through errAjaxResult
 * with its message. init registers the caller as the center, updates the shared ClientProperties
 * fields and writes the address to disk. info chains several of the single-query endpoints into
 * one response and refreshes the shared ServerInfo.currProcs counter.
 */
package com.lorrilio.saas.servo.client.apps.server.action;

import com.lorrilio.framework.boot.utils.exception.BaseException;
import com.lorrilio.framework.boot.utils.utils.StringUtil;
import com.lorrilio.saas.servo.api.bean.server.NetCheckBean;
import com.lorrilio.saas.servo.client.apps.server.info.ServerInfo;
import com.lorrilio.saas.servo.client.apps.server.tools.ServerTools;
import com.lorrilio.saas.servo.client.common.init.ClientProperties;
import com.lorrilio.saas.servo.client.common.utils.CenterApiUtils;
import com.lorrilio.servo.base.comon.utils.GdFilePath;
import com.lorrilio.servo.core.common.action.BaseServoAction;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 服务器状态
 */
@Controller
@ResponseBody
@RequestMapping("/servo/client/server/*")
public class ServerAction extends BaseServoAction {

	private static Logger log = LoggerFactory.getLogger(ServerAction.class);

	/**
	 * 服务器初始化
	 */
	@RequestMapping("init.htm")
	public String init() {
		// The center's port must come as a parameter, while its IP is taken from the request's
		// remote address, so the registered center is whoever called this endpoint.
		String port = getParameter("port");
		String ip = getRequest().getRemoteAddr();
		// The caller's time and the local clock are only logged for comparison; neither value is
		// checked.
		String time = getParameter("time");
		log.info("remot time:" + time);
		log.info("local time:" + System.currentTimeMillis());
		if (StringUtil.isNull(port)) {
			return errAjaxResult("请传值伺服中心端口");
		}

		// A change of center is refused only when all three hold: a center is already configured,
		// the caller's IP differs from it, and CenterApiUtils.netTest reports it still reachable.
		// A first registration, a repeat call from the same IP or an unreachable old center all
		// fall through to registration.
		String servoIp = ClientProperties.centerIp;
		if (StringUtil.isNotNull(servoIp) && !StringUtil.equals(ip, servoIp)) {
			boolean b = CenterApiUtils.netTest();
			if (b) {
				String cip = ClientProperties.centerIp;
				return errAjaxResult("伺服中心[" + cip + "]还在正常运行，不允许更换伺服中心");
			}
		}

		try {
			// Registration runs before the shared fields change, so if it throws, the old center
			// settings in ClientProperties and on disk stay as they were.
			CenterApiUtils.register(ip, port);

			// The address is ip:port, the same value saveServoCenterConfig writes to the file,
			// e.g. port 8080 gives '<ip>:8080'.
			ClientProperties.centerAddress = String.format("%s:%s", ip, port);
			ClientProperties.centerIp = ip;
			ClientProperties.centerPort = port;
			// An IOException from writing the file reaches the generic catch after the in-memory
			// fields have already been updated.
			saveServoCenterConfig(ip, port);

			return mobileAjaxReturn();
		} catch (BaseException e) {
			return errAjaxResult(e.getMessage());
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return errAjaxResult(e.getMessage());
		}
	}

	/**
	 * 保存伺服中心配置
	 * 
	 * @param ip
	 * @param port
	 * @throws IOException
	 */
	private void saveServoCenterConfig(String ip, String port) throws IOException {
		java.util.Properties p = new java.util.Properties();

		String address = String.format("%s:%s", ip, port);
		// Only this one key is put, and the FileWriter below truncates the file, so any other
		// entries in application-center.properties are replaced.
		p.put("golden.saas.servo.center.address", address);

		String root = GdFilePath.getRunPath();
		root = root + "/libs/application-center.properties";
		File confile = new File(root);
		// Parent directories are created only when the file itself is missing; the FileWriter then
		// creates the file.
		if (!confile.exists()) {
			confile.getParentFile().mkdirs();
		}
		// try-with-resources closes the writer even if store fails. Properties.store adds the
		// comment line and a timestamp line, and escapes the ':' in the value.
		try (FileWriter writer = new FileWriter(confile)) {
			p.store(writer, "servo center config");
		}
	}

	/**
	 * 服务器资源信息
	 */
	@RequestMapping("info.htm")
	public String info(String ip) {
		try {
			// Each of these calls catches and logs its own failure and its returned string is
			// ignored, so one failing query does not stop the others or reach this catch.
			server();
			cpu();
			memory();
			disk();
			tcp();
			// net runs only for a non-blank ip, because ServerInfo.getNetInfo compares the given
			// ip with each interface's address.
			if (StringUtil.isNotBlank(ip)) {
				net(ip);
			}
			// Counts every process visible to this JVM through ProcessHandle and keeps the count
			// in the static ServerInfo.currProcs, which each call overwrites.
			ServerInfo.currProcs = (int) ProcessHandle.allProcesses().count();
			setBean("currProcs", ServerInfo.currProcs);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return errAjaxResult(e.getMessage());
		}
		return mobileAjaxReturn();
	}

	/**
	 * 服务器详细信息
	 */
	@RequestMapping("server.htm")
	public String server() {
		try {
			setBean("server", ServerInfo.getBaseInfo());
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return errAjaxResult(e.getMessage());
		}
		return mobileAjaxReturn();
	}

	/**
	 * 服务器cpu信息
	 */
	@RequestMapping("cpu.htm")
	public String cpu() {
		try {
			setBean("cpu", ServerInfo.getCpuInfo());
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return errAjaxResult(e.getMessage());
		}
		return mobileAjaxReturn();
	}

	/**
	 * 服务器各逻辑cpu信息
	 */
	@RequestMapping("cpuList.htm")
	public String cpuList() {
		try {
			setBean("cpuList", ServerInfo.getCpuList());
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return errAjaxResult(e.getMessage());
		}
		return mobileAjaxReturn();
	}

	/**
	 * 服务器内存信息
	 */
	@RequestMapping("memory.htm")
	public String memory() {
		try {
			setBean("memory", ServerInfo.getMemoryInfo());
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return errAjaxResult(e.getMessage());
		}
		return mobileAjaxReturn();
	}

	/**
	 * 服务器网络信息
	 */
	@RequestMapping("net.htm")
	public String net(@RequestParam String ip) {
		try {
			setBean("net", ServerInfo.getNetInfo(ip));
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return errAjaxResult(e.getMessage());
		}
		return mobileAjaxReturn();
	}

	/**
	 * 服务器网卡列表
	 */
	@RequestMapping("netList.htm")
	public String netList() {
		try {
			setBean("netList", ServerTools.getNetList());
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return errAjaxResult(e.getMessage());
		}
		return mobileAjaxReturn();
	}

	/**
	 * 磁盘信息
	 */
	@RequestMapping("disk.htm")
	public String disk() {
		try {
			setBean("disk", ServerInfo.getDiskInfo());
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return errAjaxResult(e.getMessage());
		}
		return mobileAjaxReturn();
	}

	/**
	 * 磁盘分区列表
	 */
	@RequestMapping("diskList.htm")
	public String diskList() {
		try {
			setBean("diskList", ServerInfo.getDiskList());
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return errAjaxResult(e.getMessage());
		}
		return mobileAjaxReturn();
	}

	/**
	 * TCP信息
	 */
	@RequestMapping("tcp.htm")
	public String tcp() {
		try {
			setBean("tcp", ServerInfo.getTcpInfo());
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return errAjaxResult(e.getMessage());
		}
		return mobileAjaxReturn();
	}

	/**
	 * 一般进程列表
	 */
	@RequestMapping("processList.htm")
	public String processList() {
		try {
			// false lists all processes; true keeps only java/javaw executables and, on Linux,
			// adds open-file counts. See ServerInfo.getProcList.
			setBean("processList", ServerInfo.getProcList(false));
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return errAjaxResult(e.getMessage());
		}
		return mobileAjaxReturn();
	}

	/**
	 * java进程列表
	 */
	@RequestMapping("javaProcList.htm")
	public String javaProcList() {
		try {
			setBean("javaProcList", ServerInfo.getProcList(true));
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return errAjaxResult(e.getMessage());
		}
		return mobileAjaxReturn();
	}

	/**
	 * 网络访问检测
	 */
	@RequestMapping("netCheck.htm")
	public String netCheck(@RequestBody List<NetCheckBean> list) {
		// The feedback runs on a new thread, so the response returns at once; nothing
		// netCheckFeedback does or throws affects this result.
		new Thread(() -> {
			CenterApiUtils.netCheckFeedback(list);
		}).start();
		return mobileAjaxReturn();
	}

	/**
	 * 网络服务测试
	 */
	@RequestMapping("netTest.htm")
	public String netTest() {
		// Returns the plain success result with no data.
		return mobileAjaxReturn();
	}

	/**
	 * 防火墙列表
	 */
	@RequestMapping("firewallList.htm")
	public String firewallList() {
		try {
			setBean("firewallList", ServerTools.getFirewallList());
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return errAjaxResult(e.getMessage());
		}
		return mobileAjaxReturn();
	}

	/**
	 * 修改防火墙端口配置
	 * 
	 * @param name
	 *            端口名
	 * @param port
	 *            端口号
	 * @param type
	 * @param optType
	 * @return
	 */
	@RequestMapping("modifyFirewallPort.htm")
	public String modifyFirewallPort(String name, String port, int type, int optType) {
		try {
			// name and port are passed through as given, as are type and optType;
			// ServerTools.modifyFirewallPort defines what the codes mean.
			ServerTools.modifyFirewallPort(name, port, type, optType);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return errAjaxResult(e.getMessage());
		}
		return mobileAjaxReturn();
	}

	/**
	 * 进程列表
	 */
	@RequestMapping("getProcessList.htm")
	public String getProcessList() {
		try {
			// Unlike processList.htm, this returns ServerTools' ProcessBean list as is, without
			// converting it to ProcBean.
			setBean("processBeanList", ServerTools.getProcessList());
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return errAjaxResult(e.getMessage());
		}
		return mobileAjaxReturn();
	}

	/**
	 * 杀死进程
	 * 
	 * @param pid
	 * @return
	 */
	@RequestMapping("killProcess.htm")
	public String killProcess(Integer pid) {
		try {
			// A missing pid is raised as BaseException inside the try, so it ends in the catch
			// below: it is logged and returned through errAjaxResult.
			if (pid == null) {
				BaseException.throwException("参数缺失！");
			}
			ServerTools.killProcess(pid);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return errAjaxResult(e.getMessage());
		}
		return mobileAjaxReturn();
	}

	/**
	 * 端口监听情况
	 * 
	 * @return
	 */
	@RequestMapping("getNetstatList.htm")
	public String getNetstatList() {
		try {
			setBean("netstatList", ServerTools.getNetstatList());
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return errAjaxResult(e.getMessage());
		}
		return mobileAjaxReturn();
	}

}
