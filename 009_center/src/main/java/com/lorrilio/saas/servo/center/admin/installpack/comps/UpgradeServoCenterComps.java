/*
 * Upgrades the running center service from the stored pack of type 8. After checking that the pack
 * record and its file exist, it copies the jar into the run directory and restarts the service. On
 * Windows the copy gets a random suffix from getRand(4), and that suffix is written into the
 * start-up configuration. Elsewhere the copy overwrites servo-center.jar and is followed by a
 * Linux service restart.
 */
package com.lorrilio.saas.servo.center.admin.installpack.comps;

import com.lorrilio.framework.boot.core.components.BaseBusiness;
import com.lorrilio.framework.boot.utils.exception.BaseException;
import com.lorrilio.framework.boot.utils.os.OsInfo;
import com.lorrilio.framework.boot.utils.utils.StringUtil;
import com.lorrilio.framework.boot.utils.utils.files.FileUtil;
import com.lorrilio.saas.servo.center.admin.installpack.OsServerTools;
import com.lorrilio.saas.servo.center.admin.installpack.service.InstallPackService;
import com.lorrilio.saas.servo.center.domain.model.basesetup.SvInstallPack;
import com.lorrilio.servo.base.comon.utils.GdFilePath;

import java.io.File;
import java.io.IOException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class UpgradeServoCenterComps extends BaseBusiness {
	
	@Autowired
	private InstallPackService installPackService;
	

	public void upgradeServoCenter(){
		SvInstallPack pack = installPackService.getInstallPack(8);
		if(null == pack){
			BaseException.throwException("服务包未下载");
		}
		// The record stores a path relative to the data directory, so it is joined to
		// GdFilePath.getFilePath to find the file.
		String path = GdFilePath.getFilePath() + pack.getFilePath();
		File packfile = new File(path);
		if(!packfile.exists()){
			BaseException.throwException("升级包[{}]不存在",path);
		}
		OsInfo os = new OsInfo();
		if(os.isWindows()){
			//windows
			upgradeWinServer(pack,packfile);
			return;
		} 
		File newfile = new File(GdFilePath.getRunPath(),"servo-center.jar");
		FileUtil.copyFile(packfile.getPath(), newfile.getPath());
		OsServerTools.restartLinuxService();
	}
	
	private void upgradeWinServer(SvInstallPack pack,File file){
		String rand = StringUtil.getRand(4);
		String name = String.format("servo-center.%s.jar", rand);
		File newfile = new File(GdFilePath.getRunPath(),name);
		FileUtil.copyFile(file.getPath(), newfile.getPath());
		int ret = OsServerTools.changeStartUpJar(rand);
		// changeStartUpJar must return 1; any other value stops before the restart and leaves the
		// copied jar in the run directory.
		if(1 != ret){
			BaseException.throwException("修改服务启动配置文件失败，请确认是否为服务方式启动或者是否有权限修改");
		}
		try {
			OsServerTools.restartWinService();
		} catch (IOException e) {
			BaseException.throwException("启动服务失败[{}]",e.getMessage());
		}
	}
	
}
