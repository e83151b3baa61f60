/*
 * Uninstalls a service from a remote host as a background task, extending the stop component so it
 * can reuse doStop. uninstall returns a task id at once, and a new thread runs doUnInstall under
 * an operate log of type 4. doUnInstall marks the record as status 1 and ends early if nothing is
 * installed. Otherwise it stops a running service first, deletes the install directory and tries
 * to remove the port's firewall rule, reporting but not failing on errors there. Finally it saves
 * the record with lastUpdate cleared.
 */
package com.lorrilio.saas.servo.center.admin.guthon.system.comps;

import com.lorrilio.framework.boot.utils.exception.BaseException;
import com.lorrilio.saas.servo.center.common.client.api.FileCmdApi;
import com.lorrilio.saas.servo.center.common.client.api.GusenApi;
import com.lorrilio.saas.servo.center.common.client.api.OsCmdApi;
import com.lorrilio.saas.servo.center.common.user.User;
import com.lorrilio.saas.servo.center.domain.model.domain.SvClient;
import com.lorrilio.saas.servo.center.domain.model.guthon.GuSystemInstall;

import org.springframework.stereotype.Component;

/**
 * 停止服务; 卸载服务
 *
 */
@Component
public class GuthonSystemUnInstallComps extends GuthonSystemStopComps {
	
	public String uninstall(final User user,String sysGroupId,final String ip,Integer port) {
		
		// Unlike stop, no status check is made here, so a record in any status can start an
		// uninstall task.
		final GuSystemInstall install = getInstallInfo(sysGroupId, ip, port, false);
		final SvClient client = getClientServer(ip);
		final String taskId = guthonProcessInfo.createTask();
		new Thread(new Runnable() {
			@Override
			public void run() {
				long logId = guthonSystemLogComps.createOperateLog(user, install, 4); // 4:卸载服务;
				try {
					
					int i = doUnInstall(taskId, client, install);
					// A 0 result means doUnInstall already ended the task with the not-installed
					// message.
					if(i > 0) guthonProcessInfo.endTask(taskId, "服务卸载成功");
					guthonSystemLogComps.successOperateLog(logId);
					
				}catch(BaseException e) {
					guthonSystemLogComps.errorOperateLog(logId, e.getMessage());
					guthonProcessInfo.errorTask(taskId, e.getMessage());
				}catch(Exception e) {
					log.error(e.getMessage(), e);
					guthonSystemLogComps.errorOperateLog(logId, e.getMessage());
					guthonProcessInfo.errorTask(taskId, e.getMessage());
				}
			}
		}).start();
		return taskId;
	}
	
	private int doUnInstall(String taskId,SvClient client,GuSystemInstall install) {
		
		guthonProcessInfo.putTask(taskId,"开始检查运行环境...");
		GusenApi guthon = GusenApi.init(client);
		String path = install.getInstallPath();
		String ip = client.getIp();
		String runjar = install.getMainRunJarPackFile();
		String tname = String.format("uninstall-%s", ip);
		Thread.currentThread().setName(tname);
		
		// Status 1 is set before the install check so the not-installed path also saves the record
		// as uninstalled.
		install.setStatus(1); // 1:标记卸载
		boolean isInstall = guthon.isInstall(path, runjar);
		if(!isInstall) {
			guthonSystemInfoService.saveInstallInfo(install);
			guthonProcessInfo.endTask(taskId,"服务未安装，无需卸载");
			return 0;
		}
		
		boolean isRun = guthon.isRun(path,runjar);
		if(isRun) {
			guthonProcessInfo.putTask(taskId,"服务正在运行，尝试停止后再卸载...");
			doStop(taskId,client,install);
			// doStop sets status 2 and saves it, so status 1 is set again before the final save.
			install.setStatus(1); // 1:标记卸载
		}
		
		// go remove server c folder;
		guthonProcessInfo.putTask(taskId,"开始删除服务及服务目录下的文件...");
		FileCmdApi fileapi = FileCmdApi.init(client);
		boolean b = fileapi.removeDir(path);
		// A failed delete aborts the task before the firewall step and before the record is saved.
		if(!b) {
			BaseException.throwException("删除服务目录失败");
		}
		
		guthonProcessInfo.putTask(taskId,"开始尝试删除防火墙端口[{}]...",install.getPort());
		// A false result is turned into an error so both failure kinds land in the catch, which
		// only reports a progress message and lets the uninstall finish.
		try {
			OsCmdApi osapi = OsCmdApi.init(client);
			b = osapi.firewallDel(install.getPort().toString());
			if(!b) BaseException.throwException("权限不足");
		}catch(Exception e) {
			guthonProcessInfo.putTask(taskId,"删除防火墙端口失败：{}，若有需要请手工删除",e.getMessage());
		}
		
		install.setLastUpdate(null);
		// This second save is what persists status 1 and the null lastUpdate.
		guthonSystemInfoService.saveInstallInfo(install);
		
		return 1;
	}
}
