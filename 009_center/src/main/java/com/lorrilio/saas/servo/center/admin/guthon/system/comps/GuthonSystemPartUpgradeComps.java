/*
 * Runs an incremental upgrade of one system's microservice installs from an uploaded pack on a
 * background thread, and reports progress through a task id. partUpgrade checks access, then
 * refuses a pack that is already running or already has an upgrade log. doUpgrade checks that the
 * basic services are running and rewrites the pack's namespace when it differs from the system's.
 * It then works through each install: the first running install of a non-basic system, or every
 * running install of a basic one, gets the file and a parse command, while later installs of a
 * non-basic system only refresh their cache. After an upload on a non-basic system, the basic
 * services are told to refresh their routes, and stopped basic services receive only their static
 * resources. An upgrade log is saved only when at least one install was upgraded.
 */
package com.lorrilio.saas.servo.center.admin.guthon.system.comps;

import com.lorrilio.framework.boot.utils.exception.BaseException;
import com.lorrilio.framework.boot.utils.utils.StringUtil;
import com.lorrilio.framework.boot.utils.utils.files.FileUtil;
import com.lorrilio.framework.boot.utils.utils.zip.Zip;
import com.lorrilio.saas.servo.center.common.client.api.FileApi;
import com.lorrilio.saas.servo.center.common.client.api.FileCmdApi;
import com.lorrilio.saas.servo.center.common.client.api.GusenApi;
import com.lorrilio.saas.servo.center.common.client.api.OsCmdApi;
import com.lorrilio.saas.servo.center.common.user.User;
import com.lorrilio.saas.servo.center.domain.model.domain.SvClient;
import com.lorrilio.saas.servo.center.domain.model.guthon.GuSystemInstall;
import com.lorrilio.saas.servo.center.domain.model.guthon.GuSystemList;
import com.lorrilio.saas.servo.center.domain.model.guthon.GuSystemUpgradeLog;
import com.lorrilio.saas.servo.center.domain.model.guthon.GuUpgradePackFile;
import com.lorrilio.servo.base.comon.utils.GdFilePath;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.stereotype.Component;

@Component
public class GuthonSystemPartUpgradeComps extends GuthonSystemInstallComps {

	/**
	 * Holds "sysGroupId/pkid" keys for packs being upgraded right now; it is a concurrent set, so
	 * two requests cannot both add the same key, and the worker thread removes the key when it
	 * finishes.
	 */
	private final Set<String> runningPacks = ConcurrentHashMap.newKeySet();

	/**
	 * 执行微服务模块增量升级作业
	 */
	public String partUpgrade(final User user, final String sysGroupId, final GuUpgradePackFile pack) {
		final GuSystemList sysinfo = this.checkIsHaveAuth(sysGroupId, false);
		if (null == sysinfo) {
			BaseException.throwException("系统信息[{}]不存在", sysGroupId);
		}
		final String packKey = sysGroupId + "/" + pack.getPkid();
		// add returns false when the key is already present, so a second request for the same pack
		// fails here while the first is still running.
		if (!this.runningPacks.add(packKey)) {
			BaseException.throwException("当前增量升级包正在执行，请不要重复执行");
		}
		// 检查当前增量包是否已经有安装日志信息，如果有，则不允许执行
		final GuSystemUpgradeLog rlog = this.guthonSystemLogService.getLastPackUpgradeLog(sysGroupId, pack.getPkid());
		if (null != rlog) {
			// The key was added above, so it must be removed before throwing, or the pack would
			// stay marked as running.
			this.runningPacks.remove(packKey);
			BaseException.throwException("当前增量升级包已被执行，请不要重复执行");
		}

		// The task is created before the thread starts, so the caller can poll progress with the
		// returned id straight away.
		final String taskId = this.guthonProcessInfo.createTask();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					doUpgrade(taskId, user, sysinfo, pack);
					guthonProcessInfo.endTask(taskId, "服务升级已完成");
				} catch (BaseException e) {
					guthonProcessInfo.errorTask(taskId, e.getMessage());
				} catch (Exception e) {
					log.error(e.getMessage(), e);
					guthonProcessInfo.errorTask(taskId, e.getMessage());
				} finally {
					// Runs on success and on failure; because a failed run saves no upgrade log,
					// the pack can then be started again.
					runningPacks.remove(packKey);
				}
			}
		}).start();

		return taskId;
	}

	private void doUpgrade(final String taskId, final User user, final GuSystemList sysinfo,
		final GuUpgradePackFile pack) {
		this.guthonProcessInfo.putTask(taskId, "开始准备升级环境...");

		final String sysGroupId = sysinfo.getSysGroupId();

		final List<GuSystemInstall> installs = this.guthonSystemInfoService.getInstallList(sysGroupId);
		final String tname = String.format("pack-upgrade-%s", sysGroupId);
		Thread.currentThread().setName(tname);

		final int isBasic = sysinfo.getIsBasic();
		List<GuSystemInstall> basics = null;

		// An isBasic value of 1 means the system being upgraded is itself the basic one.
		if (1 == isBasic) {
			// 升级的系统本身是主服务，则所有需要升级的服务都是主服务
			// 如果不是的话，则取出所有的主服务列表
			basics = installs;
		} else {
			basics = this.guthonSystemInfoService.getBasicInstalls(sysinfo.getGroupId());
		}

		this.guthonProcessInfo.putTask(taskId, "正在检查主数据服务是否运行...");
		// 检查主服务是否已经启动
		this.checkIsBasicServerRun(basics);

		// 首先判断升级包文件是否存在
		final String srcfile = String.format("%s%s", GdFilePath.getFilePath(), pack.getSavePath());
		final File f = new File(srcfile);
		if (!f.exists()) {
			BaseException.throwException("升级包文件[{}]不存在", pack.getSavePath());
		}
		// pkfile is either srcfile unchanged or a re-zipped copy inside a random temp directory;
		// the finally block below tells the two apart and deletes that directory.
		final String pkfile = this.updatePackFileNamespace(srcfile, sysinfo, pack);

		int success = 0;
		try {
			// isFirst only turns false once an install really upgraded (result 1), so installs
			// skipped for not running do not use up the upload. For a non-basic system with
			// installs A stopped, B running and C running: A returns 0, B uploads and parses, and
			// C only refreshes its cache.
			boolean isFirst = true;
			for (final GuSystemInstall item : installs) {
				try {
					final int r = doUpgrade(taskId, sysinfo, item, pkfile, isBasic, basics, isFirst);
					if (r == 0) {
						continue;
					} // 本次服务没有执行升级
					isFirst = false;
					success++;
				} catch (final Exception e) {
					this.guthonProcessInfo.putTask(taskId, "升级失败：{}", e.getMessage());
				}
			}
		} finally {
			// 升级包被重新打包到临时目录时，清理该临时目录
			if (!StringUtil.equals(srcfile, pkfile)) {
				final File t = new File(pkfile);
				FileUtil.deleteDir(t.getParentFile());
			}
		}

		// With no install upgraded, no upgrade log is written, so the same pack can be run again
		// later.
		if (0 == success) {
			BaseException.throwException("没有更新成功任何微服务");
		}

		guthonSystemInfoService.saveUpgradeLogs(user, sysGroupId, pack, GuSystemUpgradeLog.OPT_TYPE.PART_UPGRADE);
	}

	/**
	 * Returns packfile unchanged when the namespaces are equal or either one is blank. Otherwise
	 * it unzips the pack into a "source" folder under a random temp directory, sets the
	 * "namespace" key in info.json to the system's namespace, and zips the folder into upgrade.zip
	 * in that temp directory. If unzipping or the JSON rewrite fails, the temp directory is
	 * deleted before the exception is thrown.
	 */
	@SuppressWarnings("unchecked")
	private String updatePackFileNamespace(final String packfile, final GuSystemList sysinfo, final GuUpgradePackFile pack) {
		if (StringUtil.equals(sysinfo.getNamespace(), pack.getNamespace())) { return packfile; }

		final String n1 = sysinfo.getNamespace();
		final String n2 = pack.getNamespace();
		if (StringUtil.isBlankOne(n1, n2)) { return packfile; }

		final String tempdir = GdFilePath.getRandTempPath();
		final String srcdir = tempdir + "/source";
		final File t = new File(srcdir);
		t.mkdirs();

		final boolean b = Zip.unzip(packfile, srcdir);
		if (!b) {
			FileUtil.deleteDir(tempdir);
			BaseException.throwException("解压缩失败");
		}

		try {
			final String jsonfile = srcdir + "/info.json";
			final byte[] buffer = FileUtil.readFile(jsonfile);
			String context = new String(buffer, StandardCharsets.UTF_8);
			final Map<String, Object> data = StringUtil.fromJson(context, HashMap.class);
			data.put("namespace", sysinfo.getNamespace());
			context = StringUtil.toJson(data);
			FileUtil.saveFile(jsonfile, context.getBytes(StandardCharsets.UTF_8));
		} catch (final Exception e) {
			FileUtil.deleteDir(tempdir);
			BaseException.throwException("解压缩失败：{}", e.getMessage());
		}

		final String zipfile = tempdir + "/upgrade.zip";
		Zip.zipDir(srcdir, zipfile);
		return zipfile;
	}

	/**
	 * Upgrades one install. It returns 1 when the install was upgraded or had its cache refreshed,
	 * and 0 when it was skipped for not running (a stopped install of a basic system still gets
	 * its static files). It throws when the install is not found on the host.
	 */
	private int doUpgrade(final String taskId, final GuSystemList sysinfo, final GuSystemInstall install,
		final String pacfile, final int isBasic, final List<GuSystemInstall> basics,
		final boolean isFirst) {

		final String path = install.getInstallPath();
		final String ip = install.getIp();
		final String runjar = install.getMainRunJarPackFile();
		final Integer port = install.getPort();

		this.guthonProcessInfo.putTask(taskId, "开始升级服务[{}][{}]...", ip, port);

		final SvClient client = this.getClientServer(ip);
		final GusenApi guthon = GusenApi.init(client);
		final boolean isInstall = guthon.isInstall(path, runjar);
		if (!isInstall) {
			BaseException.throwException("获取服务安装状态失败：服务未安装？");
		}

		final boolean isRun = guthon.isRun(path, runjar);
		if (!isRun) {
			if (1 != isBasic) {
				// 如果是增量升级，并且没有启动主数据服务，则本次升级没有数据更新
				this.guthonProcessInfo.putTask(taskId, "微服务未运行，退出增量升级作业。");
				return 0;
			}

			this.guthonProcessInfo.putTask(taskId, "主数据服务未启动，开始更新静态资源...");
			// 该操作是主数据服务，并且没有启动时，则只升级该服务的页面文件
			this.upgradeStaticFiles(taskId, pacfile, install, client);
			return 0;
		}

		final FileCmdApi clientfile = FileCmdApi.init(client);
		// Because basic systems have isBasic 1, every running install of a basic system gets its
		// own upload and parse command.
		if (!isFirst && (1 != isBasic)) {
			// 除第一个之外，其他都不用再上传文件了
			this.refreshCache(taskId, clientfile, install);
			return 1;
		}

		final FileApi sendfile = FileApi.init(client);

		this.guthonProcessInfo.putTask(taskId, "开始上传升级文件...");

		// 走到这里时，才真正的开始进行文件升级。开始分发文件吧
		final String tempfile = StringUtil.GUID() + ".zip";
		sendfile.sendFile(pacfile, tempfile);
		final String rand = StringUtil.getRand(6);
		final String tarpath = String.format("%s/partupgrade.%s/upgrade.zip", path, rand);
		final boolean b = clientfile.move("@" + tempfile, tarpath);
		if (!b) {
			// Deletes the uploaded temp file when the move fails, so no stray upload is left
			// behind.
			clientfile.removeFile("@" + tempfile);
			BaseException.throwException("移动远程文件[{}][{}]失败", tempfile, tarpath);
		}

		this.guthonProcessInfo.putTask(taskId, "开始执行解析命令...");
		if (client.getOsType() == SvClient.OS_TYPE.LINUX) {
			final OsCmdApi os = OsCmdApi.init(client);
			os.chown(path);
		}

		// The install's own port and the system's servlet path are used to reach the parse
		// endpoint on the upgraded service.
		this.sendParsePartUpgradeFileCmd(clientfile, rand, port, isBasic, sysinfo.getServletPath());

		if (1 != isBasic) {
			// 如果当前升级的是主服务，则不需要通知上级服务
			this.notifyAllBasicService(taskId, sysinfo.getSystemId(), pacfile, basics);
		}

		return 1;
	}

	/**
	 * Works out the servlet path once, from the first basic install's sysGroupId, and uses it for
	 * every basic install; an empty list throws at get(0).
	 */
	private void notifyAllBasicService(final String taskId, final String systemId, final String srcfile,
		final List<GuSystemInstall> basics) {
		final String sysGroupId = basics.get(0).getSysGroupId();
		final String servlet = this.getSystemServletPath(sysGroupId);
		for (final GuSystemInstall basic : basics) {
			this.notifyAllBasicService(taskId, systemId, srcfile, basic, servlet);
		}
	}

	/**
	 * Follows the same upload, move and chown steps as the per-install path, but calls the basic
	 * endpoint with systemId as well, so the basic service refreshes that system's routes. A basic
	 * service that is not running gets only its static files, and a trimmed reply other than
	 * "success" is thrown as the error.
	 */
	private void notifyAllBasicService(final String taskId, final String systemId, final String srcfile,
		final GuSystemInstall basic, final String servlet) {
		final String ip = basic.getIp();
		final Integer port = basic.getPort();

		this.guthonProcessInfo.putTask(taskId, "开始刷新主数据[{}][{}]路由...", ip, port);

		final String path = basic.getInstallPath();
		final String runjar = basic.getMainRunJarPackFile();
		final SvClient client = this.getClientServer(ip);
		final GusenApi guthon = GusenApi.init(client);
		final boolean isRun = guthon.isRun(path, runjar);
		if (!isRun) {
			this.guthonProcessInfo.putTask(taskId, "主数据服务未启动，开始更新静态资源...");
			this.upgradeStaticFiles(taskId, srcfile, basic, client);
			return;
		}
		// 当前主服务已启动，可以开始更新

		this.guthonProcessInfo.putTask(taskId, "开始上传升级文件...");
		final String tempfile = StringUtil.GUID() + ".zip";
		FileApi.init(client).sendFile(srcfile, tempfile);
		final FileCmdApi clientfile = FileCmdApi.init(client);
		final String rand = StringUtil.getRand(6);
		final String tarpath = String.format("%s/partupgrade.%s/upgrade.zip", path, rand);
		final boolean b = clientfile.move("@" + tempfile, tarpath);
		if (!b) {
			clientfile.removeFile("@" + tempfile);
			BaseException.throwException("移动远程文件[{}][{}]失败", tempfile, tarpath);
		}

		if (client.getOsType() == SvClient.OS_TYPE.LINUX) {
			final OsCmdApi os = OsCmdApi.init(client);
			os.chown(path);
		}

		this.guthonProcessInfo.putTask(taskId, "发送解析增量升级指令...");

		String url = "/gdpaas/basic/upgrade/parsePartUpgradeFile.htm?dir=%s&systemId=%s";
		url = String.format(url, rand, systemId);
		final String result = clientfile.wget(url, servlet, port);
		if (!StringUtil.equals("success", result.trim())) {
			BaseException.throwException(result);
		}
	}

	/**
	 * Unzips the pack locally and uses only its "basic" folder, without the "upgrade" subfolder.
	 * That folder is re-zipped, uploaded, unzipped remotely into the install path, and on Linux
	 * the pages folder is chowned. The finally block removes the remote temp file and the local
	 * temp directory, including on the early returns.
	 */
	private void upgradeStaticFiles(final String taskId, final String srcfile, final GuSystemInstall basic,
		final SvClient client) {
		this.guthonProcessInfo.putTask(taskId, "开始整理静态资源文件...");

		final String path = basic.getInstallPath();

		final String dstPath = GdFilePath.getRandTempPath();
		final File tempdir = new File(dstPath);
		tempdir.mkdirs();

		final boolean b = Zip.unzip(srcfile, dstPath);
		if (!b) {
			FileUtil.deleteDir(dstPath);
			BaseException.throwException("解压缩失败");
		}

		final String tempfile = StringUtil.GUID() + ".zip";
		final FileCmdApi clientfile = FileCmdApi.init(client);
		try {
			final String basicDir = String.format("%s/basic", dstPath);
			File basicDirFile = new File(basicDir);
			if(!basicDirFile.exists()) {
				return;
			}
			// 删除其中不需要的文件夹与类文件
			File upgradeDirFile = new File(basicDir, "upgrade");
			if(upgradeDirFile.exists()) {
				FileUtil.deleteDir(upgradeDirFile.getPath());
			}
			// This check runs after "upgrade" is deleted, so a basic folder that held nothing but
			// "upgrade" ends here and nothing is sent.
			if(basicDirFile.listFiles().length == 0) {// 如果是空文件夹
				return;
			}
			
			final String zipfile = String.format("%s/upgrade.zip", dstPath);
			Zip.zipDir(basicDir, zipfile);

			guthonProcessInfo.putTask(taskId, "开始上传静态资源文件...");
			FileApi.init(client).sendFile(zipfile, tempfile);

			guthonProcessInfo.putTask(taskId, "开始更新静态资源文件...");
			final boolean zb = clientfile.unzip("@" + tempfile, path);
			if (!zb) {
				BaseException.throwException("解压缩远程文件[{}][{}]失败", tempfile, path);
			}

			if (client.getOsType() == SvClient.OS_TYPE.LINUX) {
				OsCmdApi os = OsCmdApi.init(client);
				os.chown(path + "/webresources/pages");
			}
		} finally {
			clientfile.removeFile("@" + tempfile);
			FileUtil.deleteDir(dstPath);
		}
	}

	/**
	 * Picks the run endpoint, or the basic endpoint when isBasic is 1, and passes the random
	 * folder name as dir. The reply must equal "success" after trimming; any other text becomes
	 * the exception message.
	 */
	private void sendParsePartUpgradeFileCmd(final FileCmdApi api, final String rund, final int port, final int isBasic,
		final String servlet) {
		String url = "/gdpaas/run/upgrade/parsePartUpgradeFile.htm?dir=%s";
		if (1 == isBasic) {
			url = "/gdpaas/basic/upgrade/parsePartUpgradeFile.htm?dir=%s";
		}

		url = String.format(url, rund);
		final String result = api.wget(url, servlet, port);
		if (!StringUtil.equals("success", result.trim())) {
			BaseException.throwException(result);
		}
	}
}
