/*
 * Lets an admin manage the file tree of an installed system on a client server: list, create
 * folders, rename, move, copy, delete, unzip, upload, and copy to another server. Public methods
 * first run check on the FileForm, resolve the install record with getInstallInfo to get its
 * install path, then call a GusenApi built for the form's IP. Under the "libs" root, a fixed set
 * of top-level names is protected: listing marks them locked and checkFileIsProtect refuses edits
 * on them. Uploads take two steps: FileApi sends the bytes as a GUID-named temp file, then
 * GusenApi.upload places it under its real name.
 */
package com.lorrilio.saas.servo.center.admin.guthon.files.comps;

import com.lorrilio.framework.boot.utils.exception.BaseException;
import com.lorrilio.framework.boot.utils.utils.StringUtil;
import com.lorrilio.framework.boot.utils.utils.files.FileUtil;
import com.lorrilio.framework.boot.utils.utils.tools.bean.FileInfo;
import com.lorrilio.saas.servo.center.admin.guthon.files.bean.FileForm;
import com.lorrilio.saas.servo.center.admin.guthon.files.bean.SaasFileInfo;
import com.lorrilio.saas.servo.center.admin.guthon.system.comps.base.GuthonSystemInstallBase;
import com.lorrilio.saas.servo.center.apis.saas.guthon.comps.FileDownloadComps;
import com.lorrilio.saas.servo.center.common.client.api.FileApi;
import com.lorrilio.saas.servo.center.common.client.api.GusenApi;
import com.lorrilio.saas.servo.center.domain.model.domain.SvClient;
import com.lorrilio.saas.servo.center.domain.model.guthon.GuSystemInstall;
import com.lorrilio.servo.base.comon.utils.GdFilePath;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.multipart.MultipartFile;

@Component
public class SystemFileAdminComps extends GuthonSystemInstallBase {

	/**
	 * Names locked only at the top level of the "libs" root; getFiles sets isLock=1 on matches and
	 * checkFileIsProtect throws for them. Inside the "static" subdirectory, getFiles also locks
	 * index.html.
	 */
	private static final List<String> libsProtectFiles = Arrays.asList("bootstrap.properties",
			"application-conf.properties", "servo-gusen-plugin.jar", "servo.properties", "static");

	@Autowired
	private FileDownloadComps fileDownloadComps;

	// 检查并准备读取文件所需要的信息
	private void check(FileForm form) {
		// Changes the form in place, so callers read root and path only after this runs. "webs"
		// becomes "webresources", a null path becomes "", and a path starting with ".." is reset
		// to "", so "../x" is treated as the root.
		StringUtil.checkInput(form.getRoot(), "请传值目录类型");
		StringUtil.checkInput(form.getSysGroupId(), "请选择系统");
		if ("webs".equals(form.getRoot()))
			form.setRoot("webresources");
		if (null == form.getPath())
			form.setPath("");
		if (form.getPath().startsWith(".."))
			form.setPath("");
	}

	// 获取指定目录的文件
	public List<SaasFileInfo> getFiles(FileForm form) {
		// 检查文件来源是否可用
		check(form);
		String root = form.getRoot();
		String path = form.getPath();
		String sysGroupId = form.getSysGroupId();
		String ip = form.getIp();
		Integer port = form.getPort();
		// getFiles passes false as the fourth argument, while the methods that change files use
		// the three-argument overload.
		GuSystemInstall inst = getInstallInfo(sysGroupId, ip, port, false);
		String rootpath = inst.getInstallPath();
		// 调用Gusen获取文件列表
		Object ret = createGuthonApi(ip).getFileList(rootpath, root, path);
		// A null reply gives an empty list, not an error.
		if (null == ret)
			return new ArrayList<SaasFileInfo>();
		// The reply is an untyped object, so it is written to JSON and read back through a
		// TypeToken to get a typed List<FileInfo>.
		String json = StringUtil.toJson(ret);
		Gson gson = StringUtil.buildFromGson();
		Type typeOfT = new TypeToken<List<FileInfo>>() {
		}.getType();
		List<FileInfo> files = gson.fromJson(json, typeOfT);
		List<SaasFileInfo> result = new ArrayList<SaasFileInfo>();
		for (FileInfo f : files) {
			SaasFileInfo nf = copyProperties(SaasFileInfo.class, f);
			result.add(nf);
			// 对libs下面的文件进行特殊处理
			if ("libs".equals(root)) {
				// 根目录
				if (StringUtil.isNull(path)) {
					// An empty path means the top of libs, the only level where the protected
					// names apply.
					if (libsProtectFiles.contains(f.getFileName())) {
						nf.setIsLock(1);
					}
				} else {// 二级目录
					// Matches only a path exactly equal to "static"; a deeper path such as
					// "static/css" is not locked.
					if (StringUtil.equals(path, "static")) {
						if (StringUtil.equals("index.html", f.getFileName())) {
							nf.setIsLock(1);
						}
					}
				}
			}
			// Files keep their size and extension; directories get the label "目录" in both fields.
			if (nf.getIsDir() == 0)
				continue;
			nf.setFileSize("目录");
			nf.setFileExtName("目录");
		}
		return result;
	}

	// 创建Guthon调用的工具
	private GusenApi createGuthonApi(String ip) {
		// A new GusenApi is built from the client server for this IP on every call; nothing is
		// cached.
		SvClient client = getClientServer(ip);
		return GusenApi.init(client);
	}

	// 检查指定的文件是否已被锁定
	private void checkFileIsProtect(String subpath, String path, String name) {
		// Throws only when root is "libs", path is empty and the name is in libsProtectFiles. For
		// example, root "libs", path "", name "servo.properties" is refused, while the same name
		// with path "conf" passes.
		if (!StringUtil.equals(subpath, "libs"))
			return;
		if (StringUtil.isNotNull(path))
			return;
		if (libsProtectFiles.contains(name)) {
			BaseException.throwException("文件[{}]已被锁定不可编辑。", name);
		}
	}

	// 新建文件夹
	public int newFolder(FileForm form, String name) {
		// 检查文件来源是否可用
		check(form);
		String root = form.getRoot();
		String path = form.getPath();
		String sysGroupId = form.getSysGroupId();
		String ip = form.getIp();
		Integer port = form.getPort();
		// newFolder runs no protected-name check; only the logs root is refused.
		if ("logs".equals(root)) {
			BaseException.throwException("日志目录不允许添加文件夹");
		}
		GuSystemInstall inst = getInstallInfo(sysGroupId, ip, port);
		String rootpath = inst.getInstallPath();
		// 调用Gusen创建文件夹
		return createGuthonApi(ip).newFolder(rootpath, root, path, name);
	}

	// 重命名文件
	public int rename(FileForm form, String name, String newname) {
		// 检查文件来源是否可用
		check(form);
		String root = form.getRoot();
		String path = form.getPath();
		String sysGroupId = form.getSysGroupId();
		String ip = form.getIp();
		Integer port = form.getPort();
		StringUtil.checkInput(root, "请传值目录类型");
		StringUtil.checkInput(sysGroupId, "请选择系统");
		StringUtil.checkInput(name, "请选择需要重命名的文件");
		StringUtil.checkInput(newname, "请填写新的文件名称");
		// Both names are checked, so renaming onto a protected name is refused as well as renaming
		// away from one.
		checkFileIsProtect(root, path, name);
		checkFileIsProtect(root, path, newname);
		if ("logs".equals(root)) {
			BaseException.throwException("日志目录不允许修改文件名称");
		}
		GuSystemInstall inst = getInstallInfo(sysGroupId, ip, port);
		String rootpath = inst.getInstallPath();
		// 调用Gusen重命名文件
		return createGuthonApi(ip).rename(rootpath, root, path, name, newname);
	}

	// 移动文件
	public int moveFile(FileForm form, String name, String tarpath) {
		// 检查文件来源是否可用
		check(form);
		String root = form.getRoot();
		String path = form.getPath();
		String sysGroupId = form.getSysGroupId();
		String ip = form.getIp();
		Integer port = form.getPort();
		StringUtil.checkInput(root, "请传值目录类型");
		StringUtil.checkInput(sysGroupId, "请选择系统");
		StringUtil.checkInput(name, "请选择需要移动的文件");
		checkFileIsProtect(root, path, name);
		// Checking the name against tarpath refuses moves that would place a protected name at the
		// top level of libs.
		checkFileIsProtect(root, tarpath, name);
		if ("logs".equals(root)) {
			BaseException.throwException("日志目录不允许修改文件名称");
		}
		GuSystemInstall inst = getInstallInfo(sysGroupId, ip, port);
		String rootpath = inst.getInstallPath();
		// 调用Gusen移动文件
		return createGuthonApi(ip).moveFile(rootpath, root, path, name, tarpath);
	}

	// 复制文件
	public int cloneFile(FileForm form, String name, String tarpath) {
		// 检查文件来源是否可用
		check(form);
		String root = form.getRoot();
		String path = form.getPath();
		String sysGroupId = form.getSysGroupId();
		String ip = form.getIp();
		Integer port = form.getPort();
		StringUtil.checkInput(root, "请传值目录类型");
		StringUtil.checkInput(sysGroupId, "请选择系统");
		StringUtil.checkInput(name, "请选择需要移动的文件");
		checkFileIsProtect(root, path, name);
		// Same rule as moveFile: the name is checked in the source and in the target directory.
		checkFileIsProtect(root, tarpath, name);
		if ("logs".equals(root)) {
			BaseException.throwException("日志目录不允许修改文件名称");
		}
		GuSystemInstall inst = getInstallInfo(sysGroupId, ip, port);
		String rootpath = inst.getInstallPath();
		// 调用Gusen复制文件
		return createGuthonApi(ip).cloneFile(rootpath, root, path, name, tarpath);
	}

	// 删除指定文件
	public int rmFile(FileForm form, String name, String force) {
		// 检查文件来源是否可用
		check(form);
		String root = form.getRoot();
		String path = form.getPath();
		String sysGroupId = form.getSysGroupId();
		String ip = form.getIp();
		Integer port = form.getPort();
		StringUtil.checkInput(root, "请传值目录类型");
		StringUtil.checkInput(sysGroupId, "请选择系统");
		// Unlike rename and move, deletion is allowed in the logs root; force is passed on
		// unchanged.
		checkFileIsProtect(root, path, name);
		GuSystemInstall inst = getInstallInfo(sysGroupId, ip, port);
		String rootpath = inst.getInstallPath();
		// 调用Gusen删除文件
		return createGuthonApi(ip).rmFile(rootpath, root, path, name, force);
	}

	// 解压文件
	public int unzip(FileForm form, String name) {
		// 检查文件来源是否可用
		check(form);
		String root = form.getRoot();
		String path = form.getPath();
		String sysGroupId = form.getSysGroupId();
		String ip = form.getIp();
		Integer port = form.getPort();
		StringUtil.checkInput(root, "请传值目录类型");
		StringUtil.checkInput(sysGroupId, "请选择系统");
		// No protected-name check is done here.
		GuSystemInstall inst = getInstallInfo(sysGroupId, ip, port);
		String rootpath = inst.getInstallPath();
		// 调用Gusen解压文件
		return createGuthonApi(ip).unzip(rootpath, root, path, name);
	}

	// 文件上传
	public int upload(FileForm form, MultipartFile file) {
		// 检查文件来源是否可用
		check(form);
		String root = form.getRoot();
		String path = form.getPath();
		String sysGroupId = form.getSysGroupId();
		String ip = form.getIp();
		Integer port = form.getPort();
		StringUtil.checkInput(root, "请传值目录类型");
		StringUtil.checkInput(sysGroupId, "请选择系统");
		GuSystemInstall inst = getInstallInfo(sysGroupId, ip, port);
		String rootpath = inst.getInstallPath();
		SvClient client = getClientServer(ip);
		GusenApi guthon = GusenApi.init(client);
		FileApi fileapi = FileApi.init(client);
		// 先把文件写入本地临时目录，再发送为远程临时文件
		String temppath = GdFilePath.getRandTempPath();
		String name = baseFileName(file.getOriginalFilename());
		if (".".equals(name) || "..".equals(name)) {
			BaseException.throwException("文件名称错误");
		}
		File temp = new File(temppath, name);
		// The remote temp name is a GUID plus ".tmp" and is unrelated to the real name, which goes
		// to upload separately.
		String tempfile = StringUtil.GUID() + ".tmp";
		try {
			temp.getParentFile().mkdirs();
			file.transferTo(temp);
			fileapi.sendFile(temp.getPath(), tempfile);
		} catch (Exception e) {
			String msg = String.format("接受文件失败：%s", e.getMessage());
			log.error("接受文件失败：{}", e.getMessage(), e);
			BaseException.throwException(msg);
		} finally {
			FileUtil.deleteDir(temp.getParentFile());
		}
		// 上传文件
		return guthon.upload(rootpath, root, path, name, tempfile);
	}

	// 取得上传文件名称中的最后一段
	private static String baseFileName(String name) {
		if (null == name)
			return name;
		// Takes the later of the last '/' and last '\', so mixed separators work; with neither,
		// the name is returned as is.
		int idx = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
		return idx >= 0 ? name.substring(idx + 1) : name;
	}

	// 将本地文件上传到远程服务器
	private int putFileToRemoteServer(File temp, FileForm form) {
		// 检查文件来源是否可用
		check(form);
		String root = form.getRoot();
		String path = form.getPath();
		String sysGroupId = form.getSysGroupId();
		String ip = form.getIp();
		Integer port = form.getPort();
		StringUtil.checkInput(root, "请传值目录类型");
		StringUtil.checkInput(sysGroupId, "请选择系统");
		GuSystemInstall inst = getInstallInfo(sysGroupId, ip, port);
		String rootpath = inst.getInstallPath();
		SvClient client = getClientServer(ip);
		GusenApi guthon = GusenApi.init(client);
		FileApi fileapi = FileApi.init(client);
		// The file keeps its local name on the target.
		String name = temp.getName();
		String tempfile = StringUtil.GUID() + ".tmp";
		try {
			fileapi.sendFile(temp.getPath(), tempfile);
		} catch (Exception e) {
			String msg = String.format("接受文件失败：%s", e.getMessage());
			log.error("接受文件失败：{}", e.getMessage(), e);
			BaseException.throwException(msg);
		} finally {
			// Deletes the caller's temp directory. In cloneFileToRemote, temp.getName() is still
			// usable afterward because a File only holds a path.
			FileUtil.deleteDir(temp.getParentFile());
		}
		// 上传文件
		return guthon.upload(rootpath, root, path, name, tempfile);
	}

	// 批量删除文件
	public int batchRemove(FileForm form, String files, String force) {
		check(form);
		StringUtil.checkInput(files, "请选择需要删除的文件");
		String root = form.getRoot();
		String path = form.getPath();
		String sysGroupId = form.getSysGroupId();
		String ip = form.getIp();
		Integer port = form.getPort();
		StringUtil.checkInput(root, "请传值目录类型");
		StringUtil.checkInput(sysGroupId, "请选择系统");
		// Every name is checked before any deletion, so one protected name stops the batch before
		// anything is removed.
		List<String> fs = StringUtil.strToList(files);
		for (String fname : fs) {
			checkFileIsProtect(root, path, fname);
		}
		GuSystemInstall inst = getInstallInfo(sysGroupId, ip, port);
		String rootpath = inst.getInstallPath();
		// 调用Gusen删除文件
		GusenApi guthon = createGuthonApi(ip);
		for (String fname : fs) {
			// Stops at the first result <= 0 and returns it; files already deleted stay deleted.
			int r = guthon.rmFile(rootpath, root, path, fname, force);
			if (r <= 0)
				return r;
		}
		return 1;
	}

	// 获取安装信息
	public GuSystemInstall buildGusenApi(FileForm form) {
		// Defaults isNeedAdmin to false.
		return buildGusenApi(form, false);
	}

	// 获取安装信息
	public GuSystemInstall buildGusenApi(FileForm form, boolean isNeedAdmin) {
		check(form);
		String root = form.getRoot();
		String sysGroupId = form.getSysGroupId();
		String ip = form.getIp();
		Integer port = form.getPort();
		StringUtil.checkInput(root, "请传值目录类型");
		StringUtil.checkInput(sysGroupId, "请选择系统");
		return getInstallInfo(sysGroupId, ip, port, isNeedAdmin);
	}

	// 将指定文件克隆到另外一个服务器中
	public int cloneFileToRemote(FileForm form, String name, String tarpath) {
		// tarpath must hold exactly three items, in order sysGroupId, ip and port; a port that is
		// not numeric makes Integer.parseInt throw NumberFormatException.
		List<String> list = StringUtil.strToList(tarpath);
		if (list.size() != 3) {
			BaseException.throwException("远程地址错误");
		}
		String sysGroupId = list.get(0);
		String ip = list.get(1);
		String port = list.get(2);
		File temp = null;
		try {
			// 先下载文件
			temp = fileDownloadComps.downloadFileToTemp(form, name);
			// An empty downloaded file counts as a failed download.
			if (null == temp || temp.length() == 0) {
				BaseException.throwException("下载文件失败");
			}
			// The copy keeps root and path and changes only the server fields, so the file goes to
			// the same root and path on the target server.
			FileForm remoteForm = copyProperties(FileForm.class, form);
			remoteForm.setSysGroupId(sysGroupId);
			remoteForm.setIp(ip);
			remoteForm.setPort(Integer.parseInt(port));
			// 上传文件
			int r = this.putFileToRemoteServer(temp, remoteForm);
			if (r <= 0) {
				BaseException.throwException("上传文件失败");
			}
			// 解压文件
			r = this.unzip(remoteForm, temp.getName());
			if (r <= 0) {
				BaseException.throwException("解压文件失败");
			}
			// 删除文件
			this.rmFile(remoteForm, temp.getName(), "1");
		} finally {
			// The local download directory is removed even when a step above fails.
			if (null != temp) {
				FileUtil.deleteDir(temp.getParentFile());
			}
		}
		return 1;
	}

}
