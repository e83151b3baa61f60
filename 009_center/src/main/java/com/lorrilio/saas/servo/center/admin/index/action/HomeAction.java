/*
 * Serves the admin home page. getHomeInfo returns version strings, the static registration data in
 * RegistUtil, and the host and service counts. getHomeServer returns the client and client-info
 * lists. getHomeServerDetail queries one client live by ip. Two further endpoints make and save
 * registration codes. Every handler sets beans and returns the base action's ajax result. The two
 * handlers with try blocks turn a BaseException into an error result carrying its message. Any
 * other exception is logged and then turned into an error result the same way.
 */
package com.lorrilio.saas.servo.center.admin.index.action;

import com.lorrilio.faas.open.base.common.action.BaseOpenAction;
import com.lorrilio.faas.open.base.common.auth.RequestAuth;
import com.lorrilio.faas.open.base.common.auth.bean.Auth;
import com.lorrilio.framework.boot.utils.exception.BaseException;
import com.lorrilio.framework.boot.utils.utils.StringUtil;
import com.lorrilio.saas.servo.api.bean.server.CpuBean;
import com.lorrilio.saas.servo.api.bean.server.DiskBean;
import com.lorrilio.saas.servo.api.bean.server.ServerBean;
import com.lorrilio.saas.servo.center.admin.index.bean.HomeData;
import com.lorrilio.saas.servo.center.admin.index.regist.RegistUtil;
import com.lorrilio.saas.servo.center.admin.index.regist.bean.RegistData;
import com.lorrilio.saas.servo.center.admin.index.regist.service.RegistService;
import com.lorrilio.saas.servo.center.admin.index.service.HomeSumService;
import com.lorrilio.saas.servo.center.apis.client.service.ClientInfoService;
import com.lorrilio.saas.servo.center.apis.client.service.ClientServoService;
import com.lorrilio.saas.servo.center.apps.common.config.SvVar;
import com.lorrilio.saas.servo.center.common.client.api.ServerApi;
import com.lorrilio.saas.servo.center.common.user.User;
import com.lorrilio.saas.servo.center.domain.model.domain.SvClient;
import com.lorrilio.saas.servo.center.domain.model.domain.SvClientInfo;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
@RequestMapping("/servo/admin/home/*")
@RequestAuth(Auth.USER10)
public class HomeAction extends BaseOpenAction {
	
	@Autowired
	private RegistService registService;
	
	@Autowired
	private HomeSumService homeSumService;
	
	@Autowired
	private ClientServoService servoService;
	
	@Autowired
	private ClientInfoService infoService;
	
	@RequestMapping("getHomeInfo.htm")
	public String getHomeInfo() {
		HomeData bean = new HomeData();
		bean.setMainVersion(SvVar.MAIN_VERSION);
		bean.setDateVersion(SvVar.DATE_VERSION);
		// This is whatever RegistUtil.init last built; before init runs the static field is still
		// null.
		bean.setRegist(RegistUtil.getRegistData());
		int hostNum = homeSumService.getHostsCount();
		int serviceNum = homeSumService.getServiceCount();
		bean.setHostNum(hostNum);
		bean.setServiceNum(serviceNum);
		setBean("bean", bean);
		return mobileAjaxReturn();
	}
	
	@RequestMapping("getHomeServer.htm")
	public String getHomeServer() {
		List<SvClient> clients = servoService.getClients();
		setBean("clients", clients);
		List<SvClientInfo> clientInfos = infoService.getClientInfos();
		setBean("clientInfos", clientInfos);
		return mobileAjaxReturn();
	}
	
	@RequestMapping("getHomeServerDetail.htm")
	public String getHomeServerDetail(String ip) {
		try {
			// A blank ip and an unknown ip both throw BaseException, which the first catch turns
			// into an unlogged error result.
			if (StringUtil.isBlank(ip)) {
				BaseException.throwException("参数缺失！");
			}
			SvClient client = servoService.getClient(ip);
			if (client == null) {
				BaseException.throwException("无效的ip！");
			}
			// ServerApi is built from the stored client record and then queried for server, cpu
			// and disk. Any non-BaseException thrown by these calls is logged by the general
			// catch.
			ServerApi serverApi = ServerApi.init(client);
			ServerBean server = serverApi.getServer();
			CpuBean cpu = serverApi.getCpu();
			List<DiskBean> diskList = serverApi.getDisk().getPartitions();
			// Memory size comes from the stored client record; every other value comes from the
			// live server response.
			setBean("memorySize", client.getMemorySize());
			setBean("hostName", server.getHostName());
			setBean("osType", server.getOsType());
			setBean("arch", server.getArch());
			setBean("osName", server.getOsName());
			setBean("osVersion", server.getOsVersion());
			setBean("cpuModel", cpu.getModel());
			setBean("cpuCores", cpu.getCores());
			setBean("logicalProcessors", cpu.getLogicalProcessors());
			setBean("currentClockSpeed", cpu.getCurrentClockSpeed());
			setBean("osStartTime", server.getStartTime());
			List<DiskBean> disks = new ArrayList<>();
			setBean("disks", disks);
			// Each partition is copied into a new DiskBean, so only name, path, total, free and
			// used rate are set on the beans in disks.
			diskList.forEach(d -> {
				DiskBean disk = new DiskBean();
				disk.setName(d.getName());
				disk.setPath(d.getPath());
				disk.setTotal(d.getTotal());
				disk.setFree(d.getFree());
				disk.setUsedRate(d.getUsedRate());
				disks.add(disk);
			});
			return mobileAjaxReturn();
		} catch (BaseException e) {
			return errAjaxResult(e.getMessage());
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return errAjaxResult(e.getMessage());
		}
	}
	
	@RequestMapping("getRegistUniqueCode.htm")
	public String getRegistUniqueCode() {
		String unitName = (String) getParameter("unitName");
		// When the unit name is null, an ok result with an empty string is returned and no code is
		// made.
		if (StringUtil.isNull(unitName)) {
			return okAjaxResult("");
		}
		// The code is a pure function of the unit name, so the same name always yields the same
		// code.
		String code = RegistUtil.createUnique(unitName);
		setBean("uniqueCode", code);
		return mobileAjaxReturn();
	}
	
	@RequestMapping("saveRegistCode.htm")
	public String saveRegistCode() {
		String unitName = (String) getParameter("unitName");
		String registCode = (String) getParameter("registCode");
		try {
			User user = (User) getUser();
			registService.saveRegistCode(user, unitName, registCode);
			// The response carries RegistUtil's registration data as it stands after the service
			// has saved the code.
			RegistData bean = RegistUtil.getRegistData();
			setBean("bean", bean);
			return mobileAjaxReturn();
		} catch (BaseException e) {
			return errAjaxResult(e.getMessage());
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return errAjaxResult(e.getMessage());
		}
	}
	
	@RequestMapping("ask.htm")
	public String ask() {
		// Sets no beans of its own and returns the ajax result.
		return mobileAjaxReturn();
	}
}
