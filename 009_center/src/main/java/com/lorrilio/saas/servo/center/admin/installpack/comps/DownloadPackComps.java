/*
 * Downloads the latest published pack of a given type in the background and records it as the
 * stored install pack. downloadPack creates a progress task, starts a thread and returns the task
 * id. The thread fetches the remote pack info and skips the download when both version parts match
 * the stored pack; otherwise it streams the file to a temp directory while posting rate and speed
 * to the task. saveFileInfo then reads the version from the file, moves it under /packs/upgrade,
 * saves the record and removes the replaced file. The task ends with the pack as JSON or with an
 * error message.
 */
package com.lorrilio.saas.servo.center.admin.installpack.comps;

import com.lorrilio.faas.open.base.domain.model.runpack.OpRunPack;
import com.lorrilio.framework.boot.core.components.BaseBusiness;
import com.lorrilio.framework.boot.utils.core.NumberTools;
import com.lorrilio.framework.boot.utils.exception.BaseException;
import com.lorrilio.framework.boot.utils.utils.StringUtil;
import com.lorrilio.framework.boot.utils.utils.files.FileUtil;
import com.lorrilio.framework.boot.utils.utils.http.v3.HttpPost;
import com.lorrilio.framework.boot.utils.utils.http.v3.event.DownloadEventAdapter;
import com.lorrilio.framework.boot.utils.utils.tools.DoubleUtil;
import com.lorrilio.framework.boot.utils.utils.tools.Format;
import com.lorrilio.saas.servo.center.admin.guthon.task.comps.GuthonProcessInfo;
import com.lorrilio.saas.servo.center.admin.installpack.PackFileParse;
import com.lorrilio.saas.servo.center.admin.installpack.bean.PackVersion;
import com.lorrilio.saas.servo.center.admin.installpack.service.InstallPackService;
import com.lorrilio.saas.servo.center.common.InstallAppUtils;
import com.lorrilio.saas.servo.center.domain.model.basesetup.SvInstallPack;
import com.lorrilio.servo.base.comon.utils.GdFilePath;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class DownloadPackComps extends BaseBusiness {

	@Autowired
	private GuthonProcessInfo guthonProcessInfo;

	@Autowired
	private InstallPackService installPackService;

	/**
	 * 下载安装包
	 */
	public String downloadPack(String packType) {
		// The check runs in the caller-facing method so the exception is thrown synchronously,
		// before any task or thread exists.
		if (StringUtil.isNull(packType)) {
			BaseException.throwException("请传值下载包类型");
		}
		final String taskId = guthonProcessInfo.createTask();
		// Every exception inside the thread becomes an error on the task; a BaseException keeps
		// its message without a log entry.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					downloadPack(taskId, packType);
				} catch (BaseException e) {
					guthonProcessInfo.errorTask(taskId, e.getMessage());
				} catch (Exception e) {
					log.error(e.getMessage(), e);
					guthonProcessInfo.errorTask(taskId, e.getMessage());
				}
			}
		}).start();
		return taskId;
	}

	private void downloadPack(String taskId, final String packType) {
		guthonProcessInfo.putTask(taskId, "{\"rate\":0,\"isProcess\":true}");
		OpRunPack pack = InstallAppUtils.getPackInfo(packType);
		if (null == pack) {
			guthonProcessInfo.errorTask(taskId,"下载包信息失败，请确认服务器是否能上网");
			return;
		}
		int pt = Integer.parseInt(packType);
		SvInstallPack oldpack = installPackService.getInstallPack(pt);
		// Both the main version and the date version must match to skip; for example, stored 2.1/7
		// against remote 2.1/8 still downloads.
		if (null != oldpack && StringUtil.equals(pack.getVersion(), oldpack.getVersion())
				&& StringUtil.equals(pack.getDateVersion(), oldpack.getDateVersion())) {
			guthonProcessInfo.endTask(taskId, StringUtil.toJson(oldpack));
			return;
		}
		String url = pack.getFilePath();
		String tempfile = GdFilePath.getRandTempPath();
		try {
			File temp = new File(tempfile, "file.zip");
			temp.getParentFile().mkdirs();
			HttpPost.download(url, null, null, temp, new DownloadEventAdapter() {

				protected void change(Long fileLen, Long readCount, Double rate, Double speed, String fmtSpeed) {
					Map<String, Object> map = new HashMap<>();
					map.put("rate", rate);
					map.put("speed", fmtSpeed);
					map.put("isProcess", true);
					// The task holds one progress entry at a time: the previous one is cleared
					// before the new rate and speed are put.
					guthonProcessInfo.clearTask(taskId);
					guthonProcessInfo.putTask(taskId, StringUtil.toJson(map));
				}
			});
			SvInstallPack item = saveFileInfo(pack, temp, oldpack);
			guthonProcessInfo.endTask(taskId, StringUtil.toJson(item));
		} finally {
			// The temp directory is removed on success and failure alike; on success the zip has
			// already been renamed out of it.
			FileUtil.deleteDir(tempfile);
		}
	}

	private SvInstallPack saveFileInfo(OpRunPack pack, File temp, SvInstallPack oldpack) {
		PackVersion ver = PackFileParse.parse(pack.getPackType(), temp);
		SvInstallPack item = new SvInstallPack();
		item.setDateVersion(ver.getDateVersion());
		item.setVersion(ver.getMainVersion());
		item.setFileDisLength(null);
		setFileLength(temp, item);
		item.setPackName(pack.getPackName());
		item.setLastDate(new Date());
		item.setPackType(pack.getPackType());
		// The stored file name is taken from the last segment of the remote file path, not from
		// the version read from the file.
		File pf = new File(pack.getFilePath());
		String filePath = "/packs/upgrade/" + pf.getName();
		item.setFilePath(filePath);
		filePath = GdFilePath.getFilePath() + filePath;
		File nf = new File(filePath);
		nf.getParentFile().mkdirs();
		boolean b = temp.renameTo(nf);
		if (!b) {
			BaseException.throwException("移动文件失败请确认是否磁盘已满");
		}
		try {
			// The second argument is true when no pack of this type existed yet; if saving fails,
			// the just-moved file is deleted so that no unrecorded file remains.
			installPackService.savePackInfo(item, null == oldpack);
		} catch (Exception e) {
			nf.delete();
			log.error(e.getMessage(), e);
			BaseException.throwException("保存数据失败：{}", e.getMessage());
		}
		if (null != oldpack) {
			File of = new File(oldpack.getFilePath());
			filePath = GdFilePath.getFilePath() + "/packs/upgrade/" + of.getName();
			of = new File(filePath);
			// The old file is deleted only when it resolves to a different path; when the remote
			// name is unchanged, that path holds the file just written.
			if (!of.equals(nf)) {
				of.delete();
			}
		}
		return item;
	}

	private void setFileLength(File srcFile, SvInstallPack pack) {
		File file = new File(srcFile.getPath());
		Long fileLength = file.length();
		if (NumberTools.isZero(fileLength)) {
			return;
		}
		pack.setFileLength(Format.format("#,##0", fileLength));
		// Size in KB is rounded up: 1500 bytes gives 1.464844, which truncates to 1 and is bumped
		// to 2, shown as 2KB next to the byte count 1,500. A zero-length file leaves both fields
		// unset.
		Double d = DoubleUtil.precise(Double.valueOf(fileLength), Double.valueOf(1024.0), "/", 6);
		Long longlen = d.longValue();
		if (d.compareTo(Double.valueOf(longlen)) > 0) {
			longlen++;
		}
		String disName = Format.format("#,##0", longlen);
		pack.setFileDisLength(disName + "KB");
	}

}
