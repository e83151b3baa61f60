/*
 * Stops a deployed service on a remote client host as a background task. stop rejects records
 * whose status is 0 or 1, then creates a task id, returns it at once, and lets a new thread run
 * doStop while progress goes to guthonProcessInfo and an operate log of type 3. doStop checks
 * install and run state through GusenApi and asks the service over HTTP to go offline. It then
 * polls the service's active thread count and sends the stop command. doStop is public so the
 * uninstall and upgrade components can call it inside their own tasks.
 */
package com.lorrilio.saas.servo.center.admin.guthon.system.comps;

import com.lorrilio.framework.boot.utils.exception.BaseException;
import com.lorrilio.framework.boot.utils.utils.StringUtil;
import com.lorrilio.saas.servo.center.admin.guthon.system.comps.base.GuthonSystemInstallBase;
import com.lorrilio.saas.servo.center.common.client.api.FileCmdApi;
import com.lorrilio.saas.servo.center.common.client.api.GusenApi;
import com.lorrilio.saas.servo.center.common.user.User;
import com.lorrilio.saas.servo.center.domain.model.domain.SvClient;
import com.lorrilio.saas.servo.center.domain.model.guthon.GuSystemInstall;
import com.lorrilio.saas.servo.center.domain.model.guthon.GuSystemList;

import org.springframework.stereotype.Component;

/**
 * 停止服务
 */
@Component
public class GuthonSystemStopComps extends GuthonSystemInstallBase {
	
	public String stop(final User user,String sysGroupId,final String ip,Integer port) {
		
		final GuSystemInstall install = getInstallInfo(sysGroupId, ip, port, false);
		int sta = install.getStatus();
		// This check runs before any thread starts, so the caller gets the error directly instead
		// of through the task.
		if(0 == sta || 1 == sta) {
			BaseException.throwException("当前服务未安装，不可操作");
		}
		final SvClient client = getClientServer(ip);
		// The caller polls progress with this id, and the thread below writes every message and
		// the final state under it.
		final String taskId = guthonProcessInfo.createTask(); // 任务ID
		new Thread(new Runnable() { 
			@Override
			public void run() {
				
				long logId = guthonSystemLogComps.createOperateLog(user, install, 3); // 3:停止服务;
				try {
					String tname = String.format("stop-%s", ip);
					Thread.currentThread().setName(tname);
					int i = doStop(taskId, client, install);
					// When doStop returns 0 it has already ended the task itself ("no need to
					// stop"), so only the positive result ends it here.
					if(i > 0) guthonProcessInfo.endTask(taskId, "服务停止成功");
					// The success log is written for both the stopped and the was-not-running
					// outcome.
					guthonSystemLogComps.successOperateLog(logId);
					
				}catch(BaseException e) {
					guthonProcessInfo.errorTask(taskId, e.getMessage());
					guthonSystemLogComps.errorOperateLog(logId, e.getMessage());
				}catch(Exception e) {
					log.error(e.getMessage(), e);
					guthonSystemLogComps.errorOperateLog(logId, e.getMessage());
					guthonProcessInfo.errorTask(taskId, e.getMessage());
				}
			}
		}).start();
		
		return taskId;
	}

	/**
	 * Returns 1 after the stop command is sent and 0 when the service was not running. It fails if
	 * the service is not installed.
	 */
	public int doStop(String taskId,SvClient client,GuSystemInstall install) {
		
		guthonProcessInfo.putTask(taskId,"开始检查运行环境...");
		GusenApi guthon = GusenApi.init(client);
		String path = install.getInstallPath();
		String runjar = install.getMainRunJarPackFile();
		
		boolean isInstall = guthon.isInstall(path, runjar);
		if(!isInstall) {
			BaseException.throwException("获取服务安装状态失败：服务未安装？");
			return 0;
		}
		
		// Status 2 is set before the run check so both the early return and the normal path save
		// it.
		install.setStatus(2);// 2:标记安装
		boolean isRun = guthon.isRun(path, runjar);
		if(!isRun) {
			guthonSystemInfoService.saveInstallInfo(install);
			guthonProcessInfo.endTask(taskId,"服务未启动，无需停止");
			return 0;
		}
		
		guthonProcessInfo.putTask(taskId,"发送NACOS下线指令...");
		GuSystemList systeminfo = guthonGroupService.getGroupSystem(install.getSysGroupId());
		FileCmdApi fileapi = FileCmdApi.init(client);
		// A failed offline request, including a non-"success" reply, is swallowed so the stop
		// still goes ahead.
		try {
			offNacos(fileapi, install.getPort(), systeminfo.getServletPath());
		}catch(Exception e) {}
		
		int count = 0;
		// If polling fails, for example on a non-numeric reply, count stays 0 and the plain stop
		// message is used.
		try {
			guthonProcessInfo.putTask(taskId,"开始等待现有线程完成[30s]...");
			int port = install.getPort();
			String servletPath = systeminfo.getServletPath();
			count = waitThreadComplete(fileapi, port, servletPath);
		}catch(Exception e) {}
		
		// The threshold of 2 matches waitThreadComplete, so a count above 2 means the wait timed
		// out with threads still busy.
		if(count > 2) {
			String msg = String.format("开始发送停止指令，当前服务还有[%d]工作线程未完成...", count);
			guthonProcessInfo.putTask(taskId,msg);
		}else {
			guthonProcessInfo.putTask(taskId,"开始发送停止指令...");
		}
		guthon.stop(path, runjar);
		guthonSystemInfoService.saveInstallInfo(install);
		
		return 1;
	}

	private void offNacos(FileCmdApi api,int port,String servletPath) {
		
		String url = "/gdpaas/run/upgrade/offline.htm";
		String result = api.wget(url, servletPath, port);
		// A null reply becomes "" and so counts as a failure, like any reply other than exactly
		// "success".
		result = StringUtil.isNull(result) ? "" : result;
		if(!StringUtil.equals("success", result)) {
			BaseException.throwException("关闭NACOS失败");
		}
	}
	
	/**
	 * 等待线程完成 or 停止
	 * @param api
	 * @param port
	 * @param servletPath
	 */
	private int waitThreadComplete(FileCmdApi api,int port,String servletPath){
		
		// 最多查询20次，每次间隔500毫秒;
		int times = 0;
		int count = 0;
		// There are at most 20 requests, each followed by a 500 ms pause while busy, so about 10 s
		// of sleeping in the worst case. Example: replies 5, 4, 2 end the loop on the third
		// request and return 2.
		while(++times <= 20) {
			count = getActiceThreadCount(api, port, servletPath);
			if(count <= 2) break;
			try {
				Thread.sleep(500);
			}catch(Exception e) {}
		}
		
		return count; //大于的数字说明，还有工作线程存在
	}
	
	/**
	 * 查询活动线程数
	 * @param api
	 * @param port
	 * @param servletPath
	 * @return
	 */
	protected int getActiceThreadCount(FileCmdApi api,int port,String servletPath){
		
		String url = "/gdpaas/run/upgrade/getActiveThreadCount.htm";
		String result = api.wget(url, servletPath, port);
		// An empty reply counts as 0 busy threads. A non-numeric reply throws from parseInt, which
		// doStop catches.
		if(StringUtil.isNull(result)) return 0;
		
		return Integer.parseInt(result);
	}

}
