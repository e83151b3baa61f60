/*
 * Upgrades an installed service on a remote host from a stored upgrade pack, run as a background
 * task. upgrade checks that the pack exists and that its web port matches the requested port, then
 * returns a task id while a thread runs doUpgrade under an operate log of type 5. The thread
 * restarts the service through the start component only if it had been running. doUpgrade checks
 * the install folders and stops the service if it is running. For a non-basic pack it requires a
 * running basic service. It uploads and unzips the pack into a temporary folder, copies its
 * top-level entries over the install, updates route and namespace settings, and sets shell
 * permissions off Windows. It then saves the new version and removes the temporary folder in a
 * finally block.
 */
package com.lorrilio.saas.servo.center.admin.guthon.system.comps;

import com.lorrilio.framework.boot.utils.core.NumberTools;
import com.lorrilio.framework.boot.utils.exception.BaseException;
import com.lorrilio.framework.boot.utils.utils.StringUtil;
import com.lorrilio.saas.servo.api.bean.SvFile;
import com.lorrilio.saas.servo.center.common.client.api.FileCmdApi;
import com.lorrilio.saas.servo.center.common.client.api.GusenApi;
import com.lorrilio.saas.servo.center.common.client.api.OsCmdApi;
import com.lorrilio.saas.servo.center.common.user.User;
import com.lorrilio.saas.servo.center.domain.model.domain.SvClient;
import com.lorrilio.saas.servo.center.domain.model.guthon.GuSystemInstall;
import com.lorrilio.saas.servo.center.domain.model.guthon.GuSystemList;
import com.lorrilio.saas.servo.center.domain.model.guthon.GuSystemUpgradeLog;
import com.lorrilio.saas.servo.center.domain.model.guthon.GuUpgradePackFile;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 升级服务
 */
@Component
public class GuthonSystemUpgradeComps extends GuthonSystemInstallComps {

	@Autowired
	private GuthonSystemStartComps guthonSystemStartComps;
	/**
	 * The stop step goes through this injected bean rather than the inherited methods.
	 */
	@Autowired
	private GuthonSystemStopComps guthonSystemStopComps;
	
	public String upgrade(final User user, String sysGroupId,final String ip,int port, long packId) {
		final GuSystemInstall install = getInstallInfo(sysGroupId, ip, port, false);
		final SvClient client = getClientServer(ip);
		final GuUpgradePackFile pack = upgradePackFileService.getPackFile(packId);
		if(null == pack) {
			BaseException.throwException("安装包[{}]不存在",packId);
		}
		
		// Both checks run before the thread starts, so a missing pack or a port mismatch is
		// reported to the caller directly.
		if(port != pack.getWebPort()) {
			BaseException.throwException("服务设置的端口[{}]和安装包的端口[{}]不一致", port,pack.getWebPort());
		}
		
		final String taskId = guthonProcessInfo.createTask();
		new Thread(new Runnable() {
			@Override
			public void run() {
				
				long logId = guthonSystemLogComps.createOperateLog(user, install, 5); // 5:服务升级;
				try {
					// ret is 1 only when the service was running and doUpgrade stopped it. That
					// decides whether the restart below is attempted.
					int ret = doUpgrade(user,taskId,client,install,pack);
					
					Map<String,Object> meta = new HashMap<>(); 
					meta.put("mainVersion", pack.getMainVersion());
					meta.put("dateVersion", pack.getDateVersion());
					// Read after doUpgrade, so it holds the value left on the install record by
					// saveInstallVersion.
					meta.put("lastUpdate", install.getLastUpdate()); 

					guthonSystemLogComps.successOperateLog(logId);
					if(ret > 0) {
						guthonProcessInfo.putTask(taskId,"升级服务已完成，开始尝试启动服务...");
						ret = guthonSystemStartComps.doStart(taskId, client, install);
						guthonProcessInfo.endTask(taskId, "升级服务已完成",meta);
					}else {
						guthonProcessInfo.endTask(taskId, "升级服务已完成，请启动服务",meta);
					}
					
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
	
	private int doUpgrade(User user,String taskId, SvClient client, GuSystemInstall install,GuUpgradePackFile pack)  throws IOException {
		
		guthonProcessInfo.putTask(taskId,"开始检查运行环境...");
		GusenApi guthon = GusenApi.init(client);
		String path = install.getInstallPath();
		String ip = client.getIp();
		String runjar = install.getMainRunJarPackFile();
		
		String tname = String.format("upgrade-%s", ip);
		Thread.currentThread().setName(tname);
		
		FileCmdApi clientfile = FileCmdApi.init(client);
		// An empty install folder, or leftover files in upgrade/ or routeconfig/, stops the
		// upgrade before anything is touched.
		checkServiceEnv(clientfile,path);
		
		boolean isInstall = guthon.isInstall(path, runjar);
		if(!isInstall) {
			BaseException.throwException("获取服务安装状态失败：服务未安装？");
			return 0;
		}
		
		boolean isRun = guthon.isRun(path, runjar);
		int ret = 0;
		if(isRun) {
			guthonProcessInfo.putTask(taskId,"服务已启动，开始停止服务...");
			guthonSystemStopComps.doStop(taskId,client,install);
			Thread.currentThread().setName(tname);// turn back to name;
			ret = 1;
		}
		
		guthonProcessInfo.putTask(taskId,"开始查找已安装的主数据服务...");
		String sysGroupId = install.getSysGroupId();
		GuSystemList systeminfo = guthonGroupService.getGroupSystem(sysGroupId);
		String groupId = systeminfo.getGroupId();
		List<GuSystemInstall> basics = guthonSystemInfoService.getBasicInstalls(groupId);
		
		// An isBasic of zero marks a pack for a non-basic service. Only such packs need a running
		// basic service, which also supplies the route config below.
		if(NumberTools.isZero(pack.getIsBasic())) {
			checkIsBasicServerRun(basics); // 查找是否有主数据服务在运行;
		}
		
		GuSystemInstall basic = getRunedBasicService(basics);
		if(null == basic && NumberTools.isZero(pack.getIsBasic())) {
			BaseException.throwException("未找到正在运行的主数据服务，请先启动主数据服务");
		}
		
		// send file to client;
		String tempJar = sendPackFile(taskId, client, pack.getSavePath()); //临时文件
		
		guthonProcessInfo.putTask(taskId,"开始解压缩安服务器上的装包文件...");
		// The same "@" prefix form is applied to both the uploaded jar path and the temporary
		// folder name passed to FileCmdApi.
		tempJar = String.format("@%s",tempJar);
		String tempdir = "@"+StringUtil.GUID(); //临时文件夹
		try {
			try {
				boolean b = clientfile.unzip(tempJar,tempdir);
				if(!b) {
					BaseException.throwException("解压缩失败，请确认服务器[{}]磁盘是否已满",ip);
				}
			}finally {
				// The uploaded archive is removed whether the unzip succeeds or fails.
				clientfile.removeFile(tempJar);
			}
			
			// A null setting counts as 0, so no files are held back from the copy.
			int configUpgrade = null == install.getConfigUpgrade() ? 0 : install.getConfigUpgrade();
			guthonProcessInfo.putTask(taskId,"开始更新服务文件...");
			cloneServerFiles(tempdir,path,pack.getIsBasic(),clientfile,configUpgrade);
			
			if(NumberTools.isZero(pack.getIsBasic())) {
				updateRouteConfigFile(taskId, pack, basic); // 升级路由配置文件;
			}
			
			updateNamespace(path,systeminfo,pack,clientfile); // 更新命名空间配置文件;
			
			if(client.getOsType() != SvClient.OS_TYPE.WIN) {
				String shfile = String.format("%s/service.sh", path);
				// service.sh must be made executable. A failure on env.sh is ignored, so that file
				// may be absent.
				clientfile.chmodRunAuth(shfile);
				try {
					shfile = String.format("%s/env.sh", path);
					clientfile.chmodRunAuth(shfile);
				}catch(Exception e) {}
				
				OsCmdApi osapi = OsCmdApi.init(client);
				osapi.chown(path);
			}
			
			// update install version;
			guthonProcessInfo.putTask(taskId,"正在保存安装设置...");
			// Status is saved as 2 together with the new pack version and an INSTALL_UPGRADE log
			// type.
			install.setStatus(2); // reset!
			guthonSystemInfoService.saveInstallVersion(user,install,pack,GuSystemUpgradeLog.OPT_TYPE.INSTALL_UPGRADE);
		}finally {
			// remove tempdir
			clientfile.removeDir(tempdir);
		}
		
		return ret;
	}
	
	/**
	 * 复制服务文件; 目录下的1-level files;
	 * @param tempdir
	 * @param path
	 * @param isBasic
	 * @param api
	 * @param configUpgrade
	 */
	private void cloneServerFiles(String tempdir,String path, Integer isBasic,FileCmdApi api,int configUpgrade) {

		// A basic pack is copied from the unzip root, and any other pack from its run-pack
		// subfolder.
		String temproot = isBasic == 1 ? tempdir : tempdir+"/run-pack";
		List<SvFile> files = api.fileList(temproot); // tempdir/;
		
		// configUpgrade is a bit mask: 0x04 keeps bootstrap.properties, 0x02 keeps
		// application-conf.properties, and 0x01 keeps service.sh and winstart.bat. Example: 6
		// keeps both property files but copies the scripts.
		boolean disBootstrap = (configUpgrade & 0x04)==0x04;
		boolean disConfig = (configUpgrade & 0x02)==0x02;
		boolean disShell = (configUpgrade & 0x01)==0x01;
		// The kept files are deleted from the temporary copy so the later copy of the libs folder
		// cannot overwrite the installed ones.
		if(disBootstrap) api.removeFile(temproot+"/libs/bootstrap.properties");
		if(disConfig) api.removeFile(temproot+"/libs/application-conf.properties");
		
		for(SvFile file : files) {
			
			if(disShell && (
					StringUtil.equals(file.getName(), "service.sh") 
					|| StringUtil.equals(file.getName(), "winstart.bat"))
					) {
				continue;
			}
				
			// 此处的 temproot 是没有后线分隔符的;
			String srcfile = temproot+"/"+ file.getName();
			String tarfile = path +"/"+file.getName();
			
			boolean b = false;
			if(file.isDir()) {
				b = api.copyDir(srcfile, tarfile);
			}else {
				b = api.copyFile(srcfile, tarfile);
			}
			
			// The first failed copy stops the loop with an error, and entries copied before it
			// stay in place.
			if(b) continue;
			BaseException.throwException("复制文件[{}][{}]失败", srcfile,tarfile);
		}
	}
	
	private void checkServiceEnv(FileCmdApi api,String path) {
		
		boolean b = api.isDirEmpty(path);
		if(b) {
			BaseException.throwException("安装目录错误");
		}
		
		b = api.isDirEmpty(path+"/upgrade");
		if(!b) {
			BaseException.throwException("服务升级目录[upgrade]下还存在未执行的升级文件，请先启动服务执行这些文件后再升级");
		}
		
		b = api.isDirEmpty(path+"/routeconfig");
		if(!b) {
			BaseException.throwException("服务升级目录[routeconfig]下还存在未执行的升级文件，请先启动服务执行这些文件后再升级");
		}
	}
}
