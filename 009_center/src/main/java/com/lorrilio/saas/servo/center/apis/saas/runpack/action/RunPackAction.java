/*
 * Serves the run-pack HTTP endpoints by validating request forms and handing the work to
 * PackManager and RunPackAdminService. saveRunPackFile moves an uploaded temporary file into the
 * upload store, deletes the file of an earlier record for the same pack type and version, and then
 * saves the record. setDownloadPackTask and batchRemovePackFile pass their work to PackManager.
 * getLocalPacks joins database records, pack files on disk and running downloads on the cache name
 * from PackManager.getCacheName, so all three sources must build that name the same way. Every
 * handler except getLocalPacks turns BaseException into an error result, and logs any other
 * exception before doing the same.
 */
package com.lorrilio.saas.servo.center.apis.saas.runpack.action;

import com.lorrilio.faas.open.base.apps.runpack.service.RunPackService;
import com.lorrilio.faas.open.base.domain.model.runpack.OpRunPackVersions;
import com.lorrilio.faas.open.base.domain.model.runpack.form.OpRunPackVo;
import com.lorrilio.framework.boot.utils.exception.BaseException;
import com.lorrilio.framework.boot.utils.utils.StringUtil;
import com.lorrilio.framework.boot.webs.action.BaseMobileAction;
import com.lorrilio.saas.servo.center.apis.saas.runpack.bean.CachePackBean;
import com.lorrilio.saas.servo.center.apis.saas.runpack.bean.DownPackForm;
import com.lorrilio.saas.servo.center.apis.saas.runpack.comps.PackManager;
import com.lorrilio.saas.servo.center.apis.saas.runpack.service.RunPackAdminService;
import com.lorrilio.saas.servo.center.domain.model.basesetup.OpRunPackDetail;
import com.lorrilio.servo.base.comon.utils.GdFilePath;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
@RequestMapping(value = {
    "/servo/center/saas/runpack/*" })
public class RunPackAction extends BaseMobileAction {
	@Autowired
	private RunPackAdminService runPackAdminService;
	@Autowired
	private RunPackService runPackService;
	@Autowired
	private PackManager packManager;

	// Checks all required fields before touching the disk, so a form missing any of them gets an
	// error and no file is moved. The file is moved before the record is saved, so if
	// saveRunPackInfo fails the file is already in its new place and the old version's file is
	// already gone.
	@RequestMapping(value = "saveRunPackFile.htm")
	public String saveRunPackFile() {
		OpRunPackVo form = getForm(OpRunPackVo.class);
		try {
			if (null == form.getPackType()) {
				return errAjaxResult("包类型缺失");
			}
			StringUtil.checkInput(form.getVersion(), "请传值包版本号");
			StringUtil.checkInput(form.getPackName(), "请传值包名称");
			StringUtil.checkInput(form.getFilePath(), "请传值包存储路径");
			StringUtil.checkInput(form.getDateVersion(), "请传值发包版本");
			/// 获取上传的临时文件
			String root = GdFilePath.getRunPath();
			String tempdir = form.getTempFilePath();
			// Temporary uploads live under <run path>/files/temp/upload, so a tempFilePath of
			// "a/b.jar" resolves to <run path>/files/temp/upload/a/b.jar.
			String tempBase = String.format("%s/files%s", root, "/temp/upload");
			tempdir = String.format("%s/%s", tempBase, tempdir);
			File file = new File(tempdir);
			// Rejects a temp path that lands outside the temp base once it is made canonical, for
			// example one built from "../" segments.
			if (!isInsideDir(new File(tempBase), file)) {
				BaseException.throwException("临时文件路径[{}]不合法", form.getTempFilePath());
			}
			if (!file.exists()) {
				BaseException.throwException("临时文件[{}]不存在，是否没有上传？", tempdir);
			}
			/// 处理新文件
			String fileroot = GdFilePath.getFilePath();
			String uploadBase = String.format("%s/upload", fileroot);
			String newFilePath = String.format("%s/upload%s", fileroot, form.getFilePath());
			File tagfile = new File(newFilePath);
			if (!isInsideDir(new File(uploadBase), tagfile)) {
				BaseException.throwException("包存储路径[{}]不合法", form.getFilePath());
			}
			// The target is cleared first because Files.move with no options fails when the
			// destination exists. When the target does not exist, any missing parent directories
			// are created instead.
			if (tagfile.exists()) {
				if (!tagfile.delete()) {
					BaseException.throwException("删除原有的文件[{}]失败，是否没有此目录的读写权限？", tagfile.getPath());
				}
			} else {
				if (!tagfile.getParentFile().exists()) {
					if (!tagfile.getParentFile().mkdirs()) {
						BaseException.throwException("创建父级目录[{}]失败，是否没有此目录的读写权限？", tagfile.getParent());
					}
				}
			}
			// 删除原有版本的文件
			OpRunPackVersions ver = runPackService.getPackVersions(form.getPackType(), form.getVersion());
			// An existing record for the same pack type and version may point at a different file.
			// That file is deleted only if it lies inside the upload base, and a failed delete is
			// ignored.
			if (null != ver) {
				String oldFilePath = String.format("%s/upload%s", fileroot, ver.getFilePath());
				File f = new File(oldFilePath);
				if (isInsideDir(new File(uploadBase), f)) {
					f.delete();
				}
			}
			// 移动文件到目标目录
			Files.move(file.toPath(), tagfile.toPath());
			// 保存DB数据
			this.runPackAdminService.saveRunPackInfo(form);
			/// 返回结果
			return this.mobileAjaxReturn();
		} catch (BaseException e) {
			// Validation failures carry a message meant for the user and are returned without
			// logging.
			return this.errAjaxResult(e.getMessage());
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return this.errAjaxResult(e.getMessage());
		}
	}

	// Success here only means PackManager accepted the form and started a background download. Any
	// download error after that is logged by PackManager and never reaches this response.
	@RequestMapping(value = "setDownloadPackTask.htm")
	public String setDownloadPackTask() {
		DownPackForm form = getForm(DownPackForm.class);
		try {
			/// 启动下载线程
			this.packManager.putTask(form);
			/// 返回结果
			return this.mobileAjaxReturn();
		} catch (BaseException e) {
			return this.errAjaxResult(e.getMessage());
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return this.errAjaxResult(e.getMessage());
		}
	}

	@RequestMapping(value = "batchRemovePackFile.htm")
	public String batchRemovePackFile() {
		// A missing json parameter, or one that parses to an empty list, returns success and does
		// nothing.
		String json = getParameter("json");
		if (StringUtil.isNull(json)) {
			return this.okAjaxResult("");
		}
		try {
			Gson gson = new Gson();
			Type typeOfT = new TypeToken<Collection<CachePackBean>>() {
			}.getType();
			List<CachePackBean> items = gson.fromJson(json, typeOfT);
			if (StringUtil.isCollNull(items)) {
				return this.okAjaxResult("");
			}
			this.packManager.batchRemovePackFile(items);
			/// 返回结果
			return this.mobileAjaxReturn();
		} catch (BaseException e) {
			return this.errAjaxResult(e.getMessage());
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return this.errAjaxResult(e.getMessage());
		}
	}

	// Builds one row per cache name from three sources: database records, files found in the pack
	// directory and downloads in progress. Nothing here catches exceptions, so an unknown pack
	// type from getCacheName or a non-numeric date version in Long.parseLong goes straight to the
	// caller.
	@RequestMapping(value = "getLocalPacks.htm")
	public String getLocalPacks() {
		List<OpRunPackDetail> list = runPackAdminService.getAllPackDetails();
		List<CachePackBean> locals = packManager.getLocalPackFiles();
		// Keys are cache names in the same form the database loop builds, so a file and a record
		// with equal type and versions meet on one key.
		Map<String, CachePackBean> localcaches = new HashMap<>();
        for (CachePackBean item : locals) {
            int packType = item.getPackType();
            String mainVersion = item.getMainVersion();
            String dateVersion = item.getDateVersion();
            String k = packManager.getCacheName(packType, mainVersion, dateVersion);
            localcaches.put(k, item);
        }
        Map<String, Map<String, Object>> downcaches = packManager.getDownCaches();
        List<String> ks = new ArrayList<>();
        for (OpRunPackDetail item : list) {
        	// Every database record is flagged as backed by the database. The flags set below add
        	// local-file and download state.
        	item.setIsHaveDbResult(1);
            int packType = item.getPackType();
            String mainVersion = item.getVersion();
            String dateVersion = item.getDateVersion().toString();
            String k = packManager.getCacheName(packType, mainVersion, dateVersion);
            CachePackBean cache = localcaches.get(k);
            if (null != cache) {
            	item.setIsHaveLocalFile(1);
                // Matched files are removed, so the map ends up holding only files that have no
                // database record.
                localcaches.remove(k);
            }
            Map<String, Object> downcache = downcaches.get(k);
            if (null != downcache) {
            	// ks records which downloads are already shown, so the last loop does not add them
            	// a second time.
            	ks.add(k);
            	item.setIsDownload(1);
            	item.setDownRate((Double) downcache.get("rate"));
            	item.setDownSpeed((String) downcache.get("speed"));
            }
        }
        // Leftover files become rows of their own, named after the file on disk and without the
        // database flag.
        for (String k : localcaches.keySet()) {
        	CachePackBean item = localcaches.get(k);
        	OpRunPackDetail bean = new OpRunPackDetail();
        	bean.setPackType(item.getPackType());
        	bean.setPackName(item.getFileName());
        	bean.setVersion(item.getMainVersion());
        	bean.setDateVersion(Long.parseLong(item.getDateVersion()));
        	bean.setIsHaveLocalFile(1);
        	Map<String, Object> downcache = downcaches.get(k);
            if (null != downcache) {
            	ks.add(k);
            	bean.setIsDownload(1);
            	bean.setDownRate((Double) downcache.get("rate"));
            	bean.setDownSpeed((String) downcache.get("speed"));
            }
        	list.add(bean);
        }
        // Downloads whose key matched neither a record nor a file become rows built from the
        // stored DownPackForm. Rate and speed are not copied for these rows.
        for (String k : downcaches.keySet()) {
        	if(ks.contains(k)) {
        		continue;
        	}
            Map<String, Object> downcache = downcaches.get(k);
            DownPackForm form = (DownPackForm) downcache.get("form");
        	OpRunPackDetail bean = new OpRunPackDetail();
        	bean.setPackType(form.getPackType());
        	bean.setVersion(form.getMainVersion());
        	bean.setDateVersion(Long.parseLong(form.getDateVersion()));
            bean.setIsDownload(1);
        	list.add(bean);
        }
        setBean("list", list);
		return this.mobileAjaxReturn();
	}

	// Compares canonical paths, which resolve ".." and symbolic links. A separator is appended to
	// the base so that a sibling such as /data/upload2 does not count as inside /data/upload, and
	// the base directory itself does not count as inside. getCanonicalPath can throw IOException,
	// which the callers let reach their generic catch.
	private static boolean isInsideDir(File base, File file) throws IOException {
		String basePath = base.getCanonicalPath();
		String path = file.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return path.startsWith(prefix);
	}

}
