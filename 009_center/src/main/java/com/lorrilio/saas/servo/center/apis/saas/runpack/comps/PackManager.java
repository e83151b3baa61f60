/*
 * Manages pack jar files in the upload/runpack directory under the file path, along with the
 * in-memory state of downloads into it. putTask validates a form and starts a thread running
 * download. download registers the task in the shared PACK_DOWNS map, writes progress into it,
 * checks the final size and records the pack through RunPackAdminService. getCacheName builds file
 * names from pack type and versions, and getLocalPackFiles parses them back; pack types are
 * numbered from 1 in the order of the packs list. A scheduled run deletes files listed in the
 * PACK_DELS map once their expiry time has passed.
 */
package com.lorrilio.saas.servo.center.apis.saas.runpack.comps;

import com.lorrilio.faas.open.base.common.cache.comps.SessionCacheTools;
import com.lorrilio.faas.open.base.domain.model.runpack.OpRunPack;
import com.lorrilio.framework.boot.core.components.BaseBusiness;
import com.lorrilio.framework.boot.utils.core.NumberTools;
import com.lorrilio.framework.boot.utils.exception.BaseException;
import com.lorrilio.framework.boot.utils.utils.StringUtil;
import com.lorrilio.framework.boot.utils.utils.http.v3.HttpPost;
import com.lorrilio.framework.boot.utils.utils.http.v3.event.DownloadEventAdapter;
import com.lorrilio.saas.servo.center.apis.saas.runpack.bean.CachePackBean;
import com.lorrilio.saas.servo.center.apis.saas.runpack.bean.DownPackForm;
import com.lorrilio.saas.servo.center.apis.saas.runpack.service.RunPackAdminService;
import com.lorrilio.servo.base.comon.utils.GdFilePath;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
public class PackManager extends BaseBusiness {
	private final static String PACK_PATH = "/upload/runpack";
	private final static String PACK_DOWNS = "PACK_DOWNS";
	private final static String PACK_DELS = "PACK_DELS";
	/**
	 * Static, so it is shared by every instance: a scheduled run that starts while another is
	 * still going returns at once.
	 */
	private static boolean isRun = false;

	@Autowired
	private SessionCacheTools sessionCacheTools;
	@Autowired
	private RunPackAdminService runPackAdminService;

	// 定时删除已到期的历史打包文件
	@Scheduled(fixedDelayString = "${servo.center.scheduled.downpack-scan:10000}")
	public void run() {
		// Fires at the configured delay after the previous run ends, which is 10000 ms when
		// servo.center.scheduled.downpack-scan is unset.
		if (isRun) {
			return;
		}
		isRun = true;
		@SuppressWarnings("unchecked")
		Map<String, Long> dels = (Map<String, Long>) this.sessionCacheTools.getLocal(PACK_DELS);
		if (StringUtil.isCollNotNull(dels)) {
			try {
				// The keys are copied to an array first so that entries can be removed from dels
				// inside the loop.
				Object[] keys = dels.keySet().toArray();
				for (Object k : keys) {
					Long t = dels.get(k);
					// Values are expiry times in epoch milliseconds. A key whose time is at or
					// before now is treated as a file path and deleted, and the entry is dropped
					// whatever delete returns.
					if (t <= System.currentTimeMillis()) {
						File f = new File(k.toString());
						f.delete();
						log.info("开始删除历史打包文件[{}]", k.toString());
						dels.remove(k);
					}
				}
			} catch (Exception e) {
				log.error("删除历史打包文件失败:" + e.getMessage(), e);
			}
		}
		this.isRun = false;
	}

	@SuppressWarnings("unchecked")
	public Map<String, Map<String, Object>> getDownCaches() {
		// Returns the shared map of running downloads, or a new empty map when no download has
		// created it yet. That empty map is not stored, so anything written to it is lost.
		Map<String, Map<String, Object>> result = (Map<String, Map<String, Object>>) this.sessionCacheTools.getLocal(PACK_DOWNS);
		if(null != result) {
			return result;
		}
		return new HashMap<>();
	}

	/**
	 * With packType 3, mainVersion "1.4.2" and dateVersion "123456789012", this gives the third
	 * packs entry followed by "-1.4.2.123456789012.jar". A type outside the valid range throws
	 * from packTypeToName.
	 */
	public String getCacheName(int packType, String mainVersion, String dateVersion) {
		String pn = this.packTypeToName(packType);
		return String.format("%s-%s.%s.jar", pn, mainVersion, dateVersion);
	}
	
	@SuppressWarnings("unchecked")
	private void download(DownPackForm form) {
		String mainVersion = form.getMainVersion();
		String dateVersion = form.getDateVersion();
		Integer packType = form.getPackType();
		String name = this.getCacheName(packType, mainVersion, dateVersion);
		// The map is created lazily, with a second lookup under the lock, so two threads starting
		// the first downloads at the same time end up sharing one map.
		Map<String, Map<String, Object>> downcaches = (Map<String, Map<String, Object>>) this.sessionCacheTools.getLocal(PACK_DOWNS);
		if (null == downcaches) {
			synchronized (PACK_DELS) {
				downcaches = (Map<String, Map<String, Object>>) this.sessionCacheTools.getLocal(PACK_DOWNS);
				if (null == downcaches) {
					downcaches = new ConcurrentHashMap<>();
					this.sessionCacheTools.putLocal(PACK_DOWNS, downcaches, 0);
				}
			}
		}
		// A version that contains a path separator is rejected before any file is touched, so the
		// name cannot point outside the pack directory.
		if (name.contains("/") || name.contains("\\")) {
			log.error("版本号格式不正确[{}][{}]", mainVersion, dateVersion);
			return;
		}
		Map<String, Object> downcache = new HashMap<>();
		downcache.put("form", form);
		// putIfAbsent lets only one thread download a given cache name at a time. A second request
		// for the same name returns here and leaves the first request's entry in place.
		if (null != downcaches.putIfAbsent(name, downcache)) {
			return;
		}
		try {
			OpRunPack pack = new OpRunPack();
			pack.setPackType(packType);
			pack.setVersion(mainVersion);
			pack.setDateVersion(dateVersion);
			pack.setFileLength(form.getFileLength());
			pack.setPackName(name);
			pack.setFilePath("/runpack/"+name);
			// Commas are stripped first, so "1,048,576" becomes 1048576. A non-numeric value
			// throws, and the error is only logged.
			long pl = Long.parseLong(form.getFileLength().replaceAll(",", ""));
			String dir = getPackRootPath();
			File temp = new File(dir, name);
			// A file already on disk with exactly the expected size is kept without downloading,
			// and only its record is updated. A file of any other size is deleted and fetched
			// again.
			if (temp.exists()) {
				if (pl == temp.length()) {
					this.runPackAdminService.updatePackInfo(pack);
					return;
				}
				temp.delete();
			}
			log.info("开始下载文件[{}]到[{}]", form.getUrl(), temp.getPath());
			// 首次下载时镜像目录尚不存在
			temp.getParentFile().mkdirs();
			HttpPost.download(form.getUrl(), null, null, temp, new DownloadEventAdapter() {
				@Override
				protected void change(Long fileLen, Long readCount, Double rate, Double speed, String fmtSpeed) {
					// Progress callbacks write the rate and the formatted speed into this task's
					// entry, which getLocalPacks reads while the download runs.
					downcache.put("rate", rate);
					downcache.put("speed", fmtSpeed);
				}
			});
			// A size that differs from the announced length counts as a failed download: the file
			// is deleted and no record is written.
			if (pl != temp.length()) {
				log.info("文件下载失败，要求大小[{}]已下载的文件大小[{}]", pl, temp.length());
				temp.delete();
				return;
			}
			log.info("下载文件成功，开始保存数据");
			this.runPackAdminService.updatePackInfo(pack);
			log.info("下载文件成功，开始保存成功");
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		} finally {
			// Runs on every path after the task is registered, including the early return for an
			// existing file, so the name is free again for a new task.
			downcaches.remove(name);
		}
	}

	public String getPackRootPath() {
		String dir = GdFilePath.getFilePath();
		dir = String.format("%s/%s", dir, PACK_PATH);
		return dir;
	}

	public List<CachePackBean> getLocalPackFiles() {
		List<CachePackBean> result = new ArrayList<>();
		String dir = this.getPackRootPath();
		File fdir = new File(dir);
		if (!fdir.exists()) {
			return result;
		}
		// Each name is expected to look like <pack name>-<main version>.<12-character date
		// version>.jar. Names with no "-", or shorter than 17 characters, are skipped.
		for (File file : fdir.listFiles()) {
			String name = file.getName();
			if (StringUtil.isNull(name)) {
				continue;
			}
			if (name.indexOf("-") < 0) {
				continue;
			}
			// 17 is the length of the fixed tail: one dot, twelve date characters and ".jar".
			if (name.length() < 17) {
				continue;
			}
			String packName = name.substring(0, name.length() - 17);
			CachePackBean bean = new CachePackBean();
			bean.setPackName(packName);
			bean.setFileName(name);
			bean.setFilePath(dir + "/" + name);
			// For "x-1.4.2.123456789012.jar" (24 characters), packName is the first 7 characters,
			// "x-1.4.2". The last 16 characters, "123456789012.jar", are cut at the last dot to
			// give "123456789012".
			String dateVersion = name.substring(name.length() - 16);
			dateVersion = dateVersion.substring(0, dateVersion.lastIndexOf("."));
			String shortPackName = packName.substring(0, packName.indexOf("-"));
			// 包名自身可能含有"-"，按已知包名前缀匹配
			for (String pack : packs) {
				if (packName.startsWith(pack + "-")) {
					shortPackName = pack;
				}
			}
			// mainVersion is whatever follows the short name and its hyphen, "1.4.2" in the
			// example. packNameToType throws BaseException for a short name not in packs, which
			// ends the whole listing.
			String mainVersion = packName.substring(shortPackName.length() + 1);
			bean.setPackType(this.packNameToType(shortPackName));
			bean.setMainVersion(mainVersion);
			bean.setDateVersion(dateVersion);
			result.add(bean);
		}
		return result;
	}
	
	public static void main(String[] args) {
		String lastname = "gusendev-1.4.2.202209271112.jar";
		String name = "gusendev-1.4.2.202210101112.jar";
		System.out.println(name.substring(lastname.indexOf("-")+1));
	}

	public void putTask(DownPackForm form) {
		// Validation runs on the caller's thread, so missing fields come back as BaseException in
		// the HTTP response.
		if (StringUtil.isBlankOne(form.getUrl(), form.getDateVersion(), form.getFileLength(), form.getMainVersion())) {
			BaseException.throwException("关键参数丢失");
		}
		if (NumberTools.isZero(form.getPackType())) {
			BaseException.throwException("包类型未传值");
		}
		// Each accepted form gets a new plain Thread, and the call returns before the download
		// begins. A duplicate request for the same cache name is dropped inside download.
		new Thread(() -> {
			this.download(form);
		}).start();
	}
	
	private final static List<String> packs = Arrays.asList(new String[] { "gusenrun", "gusenbasic", "gusendev",
			"openlocal", "gusen-upgrader", "servoclient", "fileservice", "servocenter", "websocket-service" });

	public String packTypeToName(int packType) {
		// Pack types are 1-based positions in packs: type 1 is the first entry and packs.size() is
		// the last. Zero, negative and larger values throw.
		if (packType > packs.size() || packType <= 0) {
			BaseException.throwException("无法识别文件类型[{}]", packType);
		}
		return packs.get(packType - 1);
	}

	public int packNameToType(String name) {
		if (packs.contains(name) == false) {
			BaseException.throwException("无法识别文件类型[{}]", name);
		}
		// The inverse of packTypeToName: an exact name match returns its index plus 1.
		return packs.indexOf(name) + 1;
	}

	public void batchRemovePackFile(List<CachePackBean> items) {
		for (CachePackBean item : items) {
			String mainVersion = item.getMainVersion();
			String dateVersion = item.getDateVersion();
			// Items with no pack type, or with a blank version, are skipped without any error.
			if (NumberTools.isZero(item.getPackType())) {
				continue;
			}
			if (StringUtil.isBlankOne(mainVersion, dateVersion)) {
				continue;
			}
			int packType = item.getPackType();
			String name = this.getCacheName(packType, mainVersion, dateVersion);
			String dir = getPackRootPath();
			File f = new File(dir, name);
			if (f.exists() && !name.contains("/") && !name.contains("\\")) {
				f.delete();
			}
			// The record is removed whether or not a file was found, so records can still be
			// cleared for packs whose files are already gone.
			this.runPackAdminService.removePackDetail(packType, mainVersion, dateVersion);
		}
	}
}
