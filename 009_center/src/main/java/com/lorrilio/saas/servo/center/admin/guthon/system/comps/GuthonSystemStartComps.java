/*
 * Starts an installed service on a remote host on a background thread and waits for it to come up,
 * reporting progress through a task id and recording the outcome in an operate log. doStart checks
 * the install and returns 0 without sending a start command when the service is already running.
 * Otherwise it makes sure the logs folder exists, makes the scripts executable on Linux and sends
 * the start command. It then watches the service log in two stages: first the boot stage within
 * the first 20 lines for about a minute, then the whole log for a started or stopped marker for up
 * to 20 minutes. Status 9 is saved only when the service was already running or started
 * successfully.
 */
package com.lorrilio.saas.servo.center.admin.guthon.system.comps;

import com.lorrilio.framework.boot.utils.exception.BaseException;
import com.lorrilio.saas.servo.center.admin.guthon.system.comps.base.GuthonSystemInstallBase;
import com.lorrilio.saas.servo.center.common.client.api.FileCmdApi;
import com.lorrilio.saas.servo.center.common.client.api.GusenApi;
import com.lorrilio.saas.servo.center.common.user.User;
import com.lorrilio.saas.servo.center.domain.model.domain.SvClient;
import com.lorrilio.saas.servo.center.domain.model.guthon.GuSystemInstall;

import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class GuthonSystemStartComps extends GuthonSystemInstallBase {

	public String start(final User user, final String sysGroupId, final String ip, final Integer port) {
		final GuSystemInstall install = this.getInstallInfo(sysGroupId, ip, port, false);
		final int sta = install.getStatus();
		// Status 0 and status 1 are both treated here as not installed.
		if ((0 == sta) || (1 == sta)) {
			BaseException.throwException("当前服务未安装，不可启动");
		}

		final SvClient client = this.getClientServer(ip);

		final String taskId = this.guthonProcessInfo.createTask();
		new Thread(new Runnable() {
			@Override
			public void run() {
				final long logId = guthonSystemLogComps.createOperateLog(user, install, 2);
				try {
					final int i = doStart(taskId, client, install);
					// doStart returns 0 when the service was already running and has then ended
					// the task itself, so endTask is called only for 1; the operate log is marked
					// as success in both cases.
					if (i > 0) {
						guthonProcessInfo.endTask(taskId, "服务启动成功");
					}
					guthonSystemLogComps.successOperateLog(logId);
				} catch (final BaseException e) {
					guthonProcessInfo.errorTask(taskId, e.getMessage());
					guthonSystemLogComps.errorOperateLog(logId, e.getMessage());
				} catch (final Exception e) {
					log.error(e.getMessage(), e);
					guthonSystemLogComps.errorOperateLog(logId, e.getMessage());
					guthonProcessInfo.errorTask(taskId, e.getMessage());
				}
			}
		}).start();

		return taskId;
	}

	public int doStart(final String taskId, final SvClient client, final GuSystemInstall install) {
		this.guthonProcessInfo.putTask(taskId, "开始检查运行环境...");

		final GusenApi guthon = GusenApi.init(client);
		final String path = install.getInstallPath();
		final String ip = client.getIp();
		final String runjar = install.getMainRunJarPackFile();
		final String tname = String.format("start-%s", ip);
		Thread.currentThread().setName(tname);

		final boolean isInstall = guthon.isInstall(path, runjar);
		if (!isInstall) {
			BaseException.throwException("获取服务安装状态失败：服务[{}][{}]未安装？", ip, path);
		}

		// Status is set to 9 before the running check, so both the already-running path and the
		// started path save it; the failure paths never save it.
		install.setStatus(9);
		final boolean isRun = guthon.isRun(path, runjar);
		if (isRun) {
			this.guthonSystemInfoService.saveInstallInfo(install);
			this.guthonProcessInfo.endTask(taskId, "服务已启动，无需再次启动");
			return 0;
		}

		final FileCmdApi fileapi = FileCmdApi.init(client);
		final String logpath = String.format("%s/logs", path);

		if (!fileapi.isFileExists(logpath)) {
			if (!fileapi.mkdir(logpath)) {
				BaseException.throwException("创建日志目录[{}][{}]失败，请核实磁盘是否已满", ip, logpath);
			}
		}

		// 设置执行权限
		if (SvClient.OS_TYPE.LINUX == client.getOsType()) {
			String shfile = String.format("%s/service.sh", path);
			fileapi.chmodRunAuth(shfile);

			// A failure to chmod env.sh is ignored, while a failure on service.sh is thrown to the
			// caller.
			try {
				shfile = String.format("%s/env.sh", path);
				fileapi.chmodRunAuth(shfile);
			} catch (final Exception e) {
			}
		}

		this.guthonProcessInfo.putTask(taskId, "开始发送启动服务命令...");
		guthon.start(path, runjar);
		this.guthonProcessInfo.putTask(taskId, "开始等待服务引导信息...");
		this.waitServiceStartLog(path, runjar, fileapi);
		this.guthonProcessInfo.putTask(taskId, "服务引导成功，开始等待服务启动完成...");
		this.waitServiceRunComplete(path, runjar, fileapi, guthon);
		this.guthonSystemInfoService.saveInstallInfo(install);
		return 1;
	}

	private void waitServiceRunComplete(final String path, final String jar, final FileCmdApi fileapi,
		final GusenApi guthon) {
		final String logfile = String.format("%s/logs/%s.log", path, jar);
		int readline = 1;
		// 设置超时时间为20分钟
		final long timeout = System.currentTimeMillis() + (20 * 60 * 1000);
		while (true) {
			final long now = System.currentTimeMillis();
			if (now > timeout) {
				BaseException.throwException("服务超过20分钟还未启动完成，请查看服务器日志进一步核实是否启动成功");
			}

			final List<String> logs = fileapi.readFileLine(logfile, readline, null);
			if (null != logs) {
				readline += logs.size();
				final int ret = this.parseServiceStartLogLine(logs);
				// A result of 0 means the started marker was found, 9 means the stop marker was
				// found (the service is then stopped and an error thrown), and 1 means keep
				// polling every 2 seconds.
				if (ret == 0) { return; } //服务启动成功
				if (ret == 9) {
					guthon.stop(path, jar);
					BaseException.throwException("服务启动失败，请查看服务日志");
				}
			}

			try {
				Thread.sleep(2 * 1000);
			} catch (final InterruptedException e) {
			}
		}
	}

	/**
	 * Scans the lines in order and returns at the first marker it finds, so if both markers are in
	 * one batch, the earlier line decides.
	 */
	private int parseServiceStartLogLine(final List<String> lines) {
		for (int i = 0; i < lines.size(); i++) {
			final String line = lines.get(i);
			if (line.indexOf("GUSEN-STARTED") >= 0) { return 0; }
			if (line.indexOf("GUSEN-STOP") >= 0) { return 9; }
		}

		return 1;
	}

	private void waitServiceStartLog(final String path, final String jar, final FileCmdApi fileapi) {
		final String logfile = String.format("%s/logs/%s.log", path, jar);
		this.waitGusenServiceStartStep(logfile, 0, fileapi);
	}

	private void waitGusenServiceStartStep(final String logFileName, int times, final FileCmdApi fileapi) {
		if (times > 60) { // 1分钟内还没有找到服务启动日志信息
			BaseException.throwException("服务启动引导超时");
		}

		try {
			Thread.sleep(1 * 1000);
		} catch (final InterruptedException e) {
		}

		final List<String> logs = fileapi.readFileLine(logFileName, 1, 20);
		if ((null != logs) && (logs.size() > 10)) {
			for (final String log : logs) {
				if (log.indexOf("GrsServerConfig") >= 0) {
					// WEB已经开始启动，引导阶段完成
					return;
				}
			}
		}

		times++;
		this.waitGusenServiceStartStep(logFileName, times, fileapi);
	}
}
