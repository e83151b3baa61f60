/*
 * Turns an uploaded jar of pack type 6 or 8 into the stored install pack record. It parses the
 * version from the file, fills in size and name, moves the file to a versioned name under
 * /packs/upgrade, saves the record and deletes the replaced file. Once parsing starts, the
 * incoming file is removed in the finally block whether the call succeeds or fails.
 */
package com.lorrilio.saas.servo.center.admin.installpack.comps;

import com.lorrilio.faas.open.base.domain.model.runpack.OpRunPack;
import com.lorrilio.framework.boot.core.components.BaseBusiness;
import com.lorrilio.framework.boot.utils.exception.BaseException;
import com.lorrilio.framework.boot.utils.utils.files.FileUtil;
import com.lorrilio.saas.servo.center.admin.installpack.PackFileParse;
import com.lorrilio.saas.servo.center.admin.installpack.bean.PackVersion;
import com.lorrilio.saas.servo.center.admin.installpack.service.InstallPackService;
import com.lorrilio.saas.servo.center.domain.model.basesetup.SvInstallPack;
import com.lorrilio.servo.base.comon.utils.GdFilePath;

import java.io.File;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class UpgradePackComps extends BaseBusiness{

	@Autowired
	private InstallPackService installPackService;
	
	public SvInstallPack parsePackFile(int packType,File f){
		if(!f.exists()){
			BaseException.throwException("临时文件[{}]不存在", f.getPath());
		}
		//目前此处只能升级管理中心与和客户端
		if(6 != packType && 8 != packType){
			BaseException.throwException("文件类型错误，目前此处只能上传[管理中心服务]或[主机客户端服务]升级包");
		}
		try{
			PackVersion pv = PackFileParse.parse(packType, f);
			if(null == pv){
				BaseException.throwException("文件解析失败，请确认您上传的文件是否正确");
			}
			SvInstallPack pack = installPackService.getInstallPack(packType);
			boolean isNew = false;
			if(null == pack){
				isNew = true;
				pack = new SvInstallPack();
				pack.setPackType(packType);
			}
			
			String oldPackFile = pack.getFilePath();
			
			OpRunPack trp = new OpRunPack();
			// PackFileParse fills the byte length and display length on a scratch OpRunPack, and
			// those values are then copied onto the record.
			PackFileParse.setFileLength(f, trp);
			pack.setPackName(f.getName());
			pack.setVersion(pv.getMainVersion());
			pack.setDateVersion(pv.getDateVersion());
			pack.setFileLength(trp.getFileLength());
			pack.setFileDisLength(trp.getFileDisLength());
			
			String packName = "";
			if(6 == packType){
				packName = "servoclient-%s.%s.jar";
			} else {
				packName = "servocenter-%s.%s.jar";
			}
			// Type 6 is named as a client jar and 8 as a center jar; type 8 with version 2.1 and
			// date version 7 gives servocenter-2.1.7.jar.
			packName = String.format(packName, pv.getMainVersion(),pv.getDateVersion());
			String filePath = "/packs/upgrade/"+packName;
			pack.setFilePath(filePath);
			File targetFile = new File(GdFilePath.getFilePath() + filePath);
			// When renaming fails, for instance across file systems, the file is copied instead,
			// and the finally block then removes the source.
			boolean b = f.renameTo(targetFile);
			if(!b){
				FileUtil.copyFile(f.getPath(), targetFile.getPath());
			}
			installPackService.savePackInfo(pack, isNew);
			// 同版本重复上传时旧文件即新文件，不能删除
			if(!isNew && !filePath.equals(oldPackFile)){
				File of = new File(GdFilePath.getFilePath() + oldPackFile);
				of.delete();
			}
			return pack;
		} catch (BaseException e) {
			// BaseException is rethrown untouched so its message reaches the action; other
			// exceptions go through BaseException.throwException with the parse-failure prefix.
			throw e;
		} catch (Exception e) {
			BaseException.throwException("解析失败：{}", e.getMessage());
		} finally {
			if(f.exists()){
				f.delete();
			}
		}
		return null;
	}
	
}
