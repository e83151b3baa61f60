/*
 * Serves monitoring series for one server. search loads stored history rows for an ip and a time
 * range, then turns each row into a time point plus a value for the requested metric or for all of
 * them. screen does the same for the last five minutes with every metric, and with isAll it first
 * adds host, CPU and disk details read live from the server. Both feed deal, which builds one
 * series per metric key from a single history list.
 */
package com.lorrilio.saas.servo.center.admin.client.action;

import com.lorrilio.faas.open.base.common.action.BaseOpenAction;
import com.lorrilio.faas.open.base.common.auth.RequestAuth;
import com.lorrilio.faas.open.base.common.auth.bean.Auth;
import com.lorrilio.framework.boot.utils.exception.BaseException;
import com.lorrilio.framework.boot.utils.utils.StringUtil;
import com.lorrilio.saas.servo.api.bean.server.CpuBean;
import com.lorrilio.saas.servo.api.bean.server.DiskBean;
import com.lorrilio.saas.servo.api.bean.server.ServerBean;
import com.lorrilio.saas.servo.center.admin.client.beans.monitor.MonitorDiskIO;
import com.lorrilio.saas.servo.center.admin.client.beans.monitor.MonitorLoad;
import com.lorrilio.saas.servo.center.admin.client.beans.monitor.MonitorNet;
import com.lorrilio.saas.servo.center.admin.client.beans.monitor.MonitorSearch;
import com.lorrilio.saas.servo.center.admin.client.beans.monitor.MonitorSearchResult;
import com.lorrilio.saas.servo.center.apis.client.service.ClientInfoService;
import com.lorrilio.saas.servo.center.apis.client.service.ClientServoService;
import com.lorrilio.saas.servo.center.common.client.api.ServerApi;
import com.lorrilio.saas.servo.center.domain.model.domain.SvClient;
import com.lorrilio.saas.servo.center.domain.model.domain.SvClientInfoHistory;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.Function;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
@RequestMapping("/servo/admin/servers/monitor/*")
@RequestAuth(Auth.USER10)
public class ServoMonitorAction extends BaseOpenAction {

	@Autowired
	private ClientInfoService infoService;
	@Autowired
	private ClientServoService servoService;
	
	
	/**
	 * All four search fields are required. For example, param "cpu" yields only the cpu key, and
	 * "all" yields cpu, memory, load, io and network. Any other value, "swap" included, adds no
	 * series but still succeeds.
	 */
	@RequestMapping("search.htm")
	public String search(@ModelAttribute MonitorSearch search) {
		try {
			if (StringUtil.isBlankOne(search.getIp(), search.getParam(), search.getStartTime(), search.getEndTime())) {
				BaseException.throwException("参数缺失！");
			}
			// The list is loaded once and shared by every metric below, so all series use the same
			// timestamps.
			List<SvClientInfoHistory> list = infoService.getClientInfoHistory(search.getIp(), search.getStartTime(), search.getEndTime());
			
			String param = search.getParam();
			boolean isAll = param.equals("all");
			
			if (isAll || param.equals("cpu")) {
				deal("cpu", cpuFunc, list);
			}
			if (isAll || param.equals("memory")) {
				deal("memory", memoryFunc, list);
			}
			if (isAll || param.equals("load")) {
				deal("load", loadFunc, list);
			}
			if (isAll || param.equals("io")) {
				deal("io", ioFunc, list);
			}
			if (isAll || param.equals("network")) {
				deal("network", netFunc, list);
			}
			return mobileAjaxReturn();
		} catch (BaseException e) {
			return errAjaxResult(e.getMessage());
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return errAjaxResult(e.getMessage());
		}
	}


	/**
	 * Walks list in order, adding each row's update time to date and func's output to value, so
	 * the two lists stay index-aligned. With an empty list nothing is added and the result stays
	 * empty.
	 */
	private void deal(String key, Function<SvClientInfoHistory, Object> func, List<SvClientInfoHistory> list) {
		MonitorSearchResult result = new MonitorSearchResult();
		setBean(key, result);
		if (list.isEmpty()) {
			return;
		}
		list.forEach(info -> {
			result.getDate().add(info.getUpdateTime());
			result.getValue().add(func.apply(info));
		});
	}
	
	
	/**
	 * The percent getters give one value per row, while load, io and network pack several fields
	 * into a bean, so a series holds single values or beans depending on its key.
	 */
	private Function<SvClientInfoHistory, Object> cpuFunc = SvClientInfoHistory::getCpuUsedPercent;
	private Function<SvClientInfoHistory, Object> memoryFunc = SvClientInfoHistory::getMemoryUsedPercent;
	private Function<SvClientInfoHistory, Object> swapFunc = SvClientInfoHistory::getSwapUsedPercent;
	private Function<SvClientInfoHistory, Object> loadFunc = info -> {
		MonitorLoad load = new MonitorLoad();
		load.setSysLoadPercent1(info.getSysLoadPercent1());
		load.setSysLoadPercent5(info.getSysLoadPercent5());
		load.setSysLoadPercent15(info.getSysLoadPercent15());
		load.setResourceUsedPercent(info.getResourceUsedPercent());
		return load;
	};
	private Function<SvClientInfoHistory, Object> ioFunc = info -> {
		MonitorDiskIO io = new MonitorDiskIO();
		io.setDiskReadSpeed(info.getDiskReadSpeed());
		io.setDiskWriteSpeed(info.getDiskWriteSpeed());
		io.setDiskIoReadSpeed(info.getDiskIoReadSpeed());
		io.setDiskIoWriteSpeed(info.getDiskIoWriteSpeed());
		return io;
	};
	private Function<SvClientInfoHistory, Object> netFunc = info -> {
		MonitorNet net = new MonitorNet();
		net.setNetUpSpeed(info.getNetUpSpeed());
		net.setNetDownSpeed(info.getNetDownSpeed());
		return net;
	};
	
	
	/**
	 * Always returns five minutes of every metric, swap included. With isAll it first reads host
	 * details live, which needs a stored client for ip.
	 */
	@RequestMapping("screen.htm")
	public String screen(String ip, boolean isAll) {
		try {
			if (StringUtil.isBlank(ip)) {
				BaseException.throwException("参数缺失！");
			}
			
			if (isAll) {
				// An unknown ip is rejected before any remote call is attempted.
				SvClient client = servoService.getClient(ip);
				if (client == null) {
					BaseException.throwException("无效的ip！");
				}
				ServerApi serverApi = ServerApi.init(client);
				ServerBean server = serverApi.getServer();
				CpuBean cpu = serverApi.getCpu();
				List<DiskBean> partitions = serverApi.getDisk().getPartitions();
				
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
				
				// Each partition is copied into a new DiskBean with only name, path, total, free
				// and used rate, so no other partition field is sent.
				List<DiskBean> disks = new ArrayList<>();
				setBean("disks", disks);
				
				partitions.forEach(d -> {
					DiskBean disk = new DiskBean();
					disk.setName(d.getName());
					disk.setPath(d.getPath());
					disk.setTotal(d.getTotal());
					disk.setFree(d.getFree());
					disk.setUsedRate(d.getUsedRate());
					disks.add(disk);
				}); 
			}
			
			// history of the last five minutes
			Date start = new Date(System.currentTimeMillis() - 1000L * 60L * 5L);
			
			// The window runs from 1000*60*5 = 300000 ms before now up to the current time.
			List<SvClientInfoHistory> list = infoService.getClientInfoHistory(ip, start, new Date());
			
			deal("cpu", cpuFunc, list);
			deal("memory", memoryFunc, list);
			deal("swap", swapFunc, list);
			deal("load", loadFunc, list);
			deal("io", ioFunc, list);
			deal("network", netFunc, list);
			
			return mobileAjaxReturn();
		} catch (BaseException e) {
			return errAjaxResult(e.getMessage());
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return errAjaxResult(e.getMessage());
		}
	}
}
