/*
 * Upgrades the agent on one host in the background and reports progress through a task in
 * GuthonProcessInfo. doUpgrade checks the ip, the host, the stored package of type 6 and its file
 * on the caller's thread, then returns a task id while a new thread uploads the package, asks the
 * agent to upgrade, and polls until the agent re-registers or three minutes pass. A matching date
 * version ends the task with endTask; any exception ends it with errorTask and the message.
 */
package com.lorrilio.saas.servo.center.admin.client.comps;

import com.lorrilio.framework.boot.core.components.BaseBusiness;
import com.lorrilio.framework.boot.utils.exception.BaseException;
import com.lorrilio.framework.boot.utils.utils.StringUtil;
import com.lorrilio.saas.servo.center.admin.guthon.task.comps.GuthonProcessInfo;
import com.lorrilio.saas.servo.center.admin.installpack.service.InstallPackService;
import com.lorrilio.saas.servo.center.apis.client.service.ClientServoService;
import com.lorrilio.saas.servo.center.common.client.api.FileApi;
import com.lorrilio.saas.servo.center.common.client.api.ServerApi;
import com.lorrilio.saas.servo.center.common.client.api.UpgradeApi;
import com.lorrilio.saas.servo.center.domain.model.basesetup.SvInstallPack;
import com.lorrilio.saas.servo.center.domain.model.domain.SvClient;
import com.lorrilio.servo.base.comon.utils.GdFilePath;

import java.io.File;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 升级主机客户端：最新客户端包(类型6)发到客户端的 <clientDir>/tempFiles/ 下，
 * 由客户端 upgrade/upgrade.htm 换jar并重启，再等客户端重新注册上线。
 */
@Component
public class UpgradeServoClientComp extends BaseBusiness {

	// 等待客户端重新注册的最长时间：3分钟
	private static final long WAIT_MILLIS = 3 * 60 * 1000L;

	@Autowired
	private GuthonProcessInfo guthonProcessInfo;

	@Autowired
	private InstallPackService installPackService;

	@Autowired
	private ClientServoService clientServoService;

	/**
	 * Checks here throw straight to the caller; once the task id exists, failures are visible only
	 * through the task.
	 */
	public String doUpgrade(String ip) {
		if (StringUtil.isNull(ip)) {
			BaseException.throwException("请传值服务器IP");
		}
		final SvClient client = clientServoService.getClient(ip);
		if (null == client) {
			BaseException.throwException("服务器[{}]不存在", ip);
		}
		final SvInstallPack pack = installPackService.getInstallPack(6);
		if (null == pack) {
			BaseException.throwException("客户端升级包未上传");
		}
		final File file = new File(GdFilePath.getFilePath() + pack.getFilePath());
		if (!file.exists()) {
			BaseException.throwException("升级包[{}]不存在", pack.getFilePath());
		}
		// Created after all checks, so a rejected request leaves no task behind.
		final String taskId = guthonProcessInfo.createTask();
		new Thread(() -> {
			try {
				upgrade(taskId, client, pack, file);
			} catch (BaseException e) {
				guthonProcessInfo.errorTask(taskId, e.getMessage());
			} catch (Exception e) {
				log.error(e.getMessage(), e);
				guthonProcessInfo.errorTask(taskId, e.getMessage());
			}
		}).start();
		return taskId;
	}

	private void upgrade(String taskId, SvClient client, SvInstallPack pack, File file) throws InterruptedException {
		String ip = client.getIp();
		guthonProcessInfo.putTask(taskId, "检查服务器[{}]客户端是否在线...", ip);
		// A null info reply counts as offline, and the upgrade stops before any file is sent.
		if (null == ServerApi.init(client).getInfo()) {
			BaseException.throwException("服务器[{}]客户端未在线", ip);
		}
		guthonProcessInfo.putTask(taskId, "开始发送客户端升级包[{}]...", file.getName());
		// With clientDir /opt/servo and file client.jar the target is
		// /opt/servo/tempFiles/client.jar; only the file name is passed to the upgrade call.
		String target = String.format("%s/tempFiles/%s", client.getClientDir(), file.getName());
		FileApi.init(client).sendFileToDir(file.getPath(), target);

		guthonProcessInfo.putTask(taskId, "客户端开始升级并重启...");
		// Taken before the upgrade call, so a registration stamped at or after this instant counts
		// as fresh.
		long start = System.currentTimeMillis();
		UpgradeApi.init(client).upgrade(file.getName());

		guthonProcessInfo.putTask(taskId, "等待客户端重新注册...");
		// With a 3000 ms sleep and a 180000 ms limit, about 60 polls run at most, and the first
		// check comes three seconds after the upgrade request.
		while (System.currentTimeMillis() - start < WAIT_MILLIS) {
			Thread.sleep(3000);
			// 重新注册会刷新注册时间和通讯密钥，所以每次重新读取
			SvClient c = clientServoService.getClient(ip);
			// Keeps waiting while the row is missing, has no registration time, still shows a
			// registration from before the upgrade, or the agent does not answer getInfo.
			if (null == c || null == c.getRegisterTime() || c.getRegisterTime().getTime() < start
					|| null == ServerApi.init(c).getInfo()) {
				continue;
			}
			// 客户端和升级包的日期版本都取自jar中的version文件
			if (!StringUtil.equals(pack.getDateVersion(), c.getClientPublishDate())) {
				BaseException.throwException("客户端已重启，但版本为[{}][{}]，升级包为[{}][{}]", c.getClientVersion(),
						c.getClientPublishDate(), pack.getVersion(), pack.getDateVersion());
			}
			guthonProcessInfo.endTask(taskId,
					StringUtil.replace("客户端已升级到[{}][{}]", (Object) c.getClientVersion(), c.getClientPublishDate()));
			return;
		}
		// Reached only after the deadline; WAIT_MILLIS / 1000 puts 180 in the message.
		BaseException.throwException("客户端[{}]在{}秒内未重新注册，请登录服务器检查", ip, WAIT_MILLIS / 1000);
	}

}
