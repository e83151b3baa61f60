/*
 * Provides admin operations on installed-service records of a system group. It deletes a record
 * while writing an operation log, refreshes a record's host and run state from its live client,
 * and lists a group's installs labelled with their system names.
 */
package com.lorrilio.saas.servo.center.admin.guthon.system.comps;

import com.lorrilio.framework.boot.utils.exception.BaseException;
import com.lorrilio.framework.boot.utils.utils.beans.BeanUtil;
import com.lorrilio.saas.servo.center.admin.guthon.system.comps.base.GuthonSystemInstallBase;
import com.lorrilio.saas.servo.center.common.client.api.GusenApi;
import com.lorrilio.saas.servo.center.common.client.api.ServerApi;
import com.lorrilio.saas.servo.center.common.client.result.ServerResult;
import com.lorrilio.saas.servo.center.common.user.User;
import com.lorrilio.saas.servo.center.domain.model.domain.SvClient;
import com.lorrilio.saas.servo.center.domain.model.guthon.GuSystemInstall;
import com.lorrilio.saas.servo.center.domain.model.guthon.GuSystemList;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class GuthonSystemAdminComps extends GuthonSystemInstallBase {

	/**
	 * Only records with status 0 or 1 can be removed; any other status throws before a log is
	 * opened.
	 */
	public void removeInstallInfo(User user, String sysGroupId, String ip, Integer port) {
		GuSystemInstall install = getInstallInfo(sysGroupId, ip, port);
		int sta = install.getStatus();
		if (0 == sta || 1 == sta) {
			//可以删除，后续处理
		} else {
			BaseException.throwException("当前服务已安装，不可删除，请先卸载安装后再删除");
		}

		// The log is opened before removal so the outcome is recorded under logId; a BaseException
		// is rethrown unchanged, and any other exception is logged and rethrown as a BaseException
		// with the same message.
		long logId = guthonSystemLogComps.createOperateLog(user, install, 0);
		try {
			guthonSystemInfoService.removeInstallInfo(install);
			guthonSystemLogComps.successOperateLog(logId);
		} catch (BaseException e) {
			guthonSystemLogComps.errorOperateLog(logId, e.getMessage());
			throw e;
		} catch (Exception e) {
			guthonSystemLogComps.errorOperateLog(logId, e.getMessage());
			BaseException.throwException(e.getMessage());
		}
	}

	/**
	 * Returns the stored record with live data added; it is saved only when the detected run state
	 * contradicts the stored status.
	 */
	public GuSystemInstall reflush(String ip, String sysGroupId, int port) {
		GuSystemInstall install = getInstallInfo(sysGroupId, ip, port, false);
		SvClient client = clientServoService.getClient(ip);

		if (null != client) {
			install.setOsType(client.getOsType());
			install.setState(client.getState());
			install.setOsName(client.getOsName());
			install.setIsDocker(client.getIsDocker());
			// A client state other than 1 is checked again with getInfo: a non-null result sets
			// state 1, and a null result or any exception sets 2.
			if (client.getState() != 1) {
				try {
					ServerResult se = ServerApi.init(client).getInfo();
					install.setState(null == se ? 2 : 1);
				} catch (Exception e) {
					install.setState(2);
				}
			}
		} else {
			// With no client registered for the ip, placeholder values are used and state is 0.
			install.setOsType(0);
			install.setState(0);
			install.setOsName("unknow");
			install.setIsDocker(0);
		}

		int sta = install.getStatus();
		// Only statuses above 1 are probed; for example, stored 2 with the jar running is saved as
		// 9, and stored 9 not running is saved as 2.
		if (sta > 1) {
			GusenApi guthon = GusenApi.init(client);
			String path = install.getInstallPath();
			String jar = install.getMainRunJarPackFile();
			try {
				boolean b = guthon.isRun(path, jar);
				if (b && install.getStatus().intValue() == 2) {
					// 已启动且安装状态为：已停止
					install.setStatus(9);
					guthonSystemInfoService.saveInstallInfo(install);
				} else if (!b && install.getStatus().intValue() == 9) {
					// 已停止且安装状态为：已启动
					install.setStatus(2);
					guthonSystemInfoService.saveInstallInfo(install);
				}
				// The returned record always shows the probe result, and a failed probe reports 2
				// without saving.
				install.setStatus(b ? 9 : 2);
			} catch (Exception e) {
				install.setStatus(2);
			}
		}
		return install;
	}

	public List<GuSystemInstall> getGroupInstalls(String sysGroupId) {
		GuSystemList sysinfo = guthonGroupService.getGroupSystem(sysGroupId);
		if (null == sysinfo) {
			BaseException.throwException("系统分组不存在");
		}
		List<GuSystemInstall> list = guthonSystemInfoService.getGroupInstalls(sysinfo.getGroupId());
		List<GuSystemList> sysinfos = guthonGroupService.getGroupSystems(Arrays.asList(sysinfo.getGroupId()));
		Map<String, GuSystemList> sysmap = BeanUtil.list2map(sysinfos, "sysGroupId");
		// Each install's osName is replaced by the system name of its own sysGroupId; installs
		// with no match keep their osName.
		for (GuSystemInstall inst : list) {
			GuSystemList info = sysmap.get(inst.getSysGroupId());
			if (null == info) {
				continue;
			}
			inst.setOsName(info.getSystemName());
		}
		return list;
	}

}
