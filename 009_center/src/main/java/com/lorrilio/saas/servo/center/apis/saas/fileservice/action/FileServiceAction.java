/*
 * Installs a file service on a client server. install checks the form and loads the pack through
 * loadAndCheckPack(7, "1.0.0"). It then finds or creates an SvClientApp record keyed by an id
 * built from ip and path. Next it sends the pack to the client and runs the remote install,
 * writing status 2 on success, or 0 with the error text on failure. A newly created record starts
 * at status 1.
 */
package com.lorrilio.saas.servo.center.apis.saas.fileservice.action;

import com.lorrilio.faas.open.base.domain.model.runpack.OpRunPackVersions;
import com.lorrilio.framework.boot.utils.exception.BaseException;
import com.lorrilio.framework.boot.utils.utils.StringUtil;
import com.lorrilio.saas.servo.api.bean.fileservice.FileServiceBean;
import com.lorrilio.saas.servo.center.apis.client.service.ClientAppService;
import com.lorrilio.saas.servo.center.apis.client.utils.ClientServoTools;
import com.lorrilio.saas.servo.center.apps.base.BaseInstallAction;
import com.lorrilio.saas.servo.center.apps.common.comps.BillNoComps;
import com.lorrilio.saas.servo.center.common.client.api.FileCmdApi;
import com.lorrilio.saas.servo.center.common.client.api.FileServiceApi;
import com.lorrilio.saas.servo.center.domain.model.domain.SvClient;
import com.lorrilio.saas.servo.center.domain.model.domain.SvClientApp;

import java.util.Date;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
@RequestMapping("/servo/center/fileservice/*")
public class FileServiceAction extends BaseInstallAction{

	@Autowired
	private ClientAppService clientAppService;
	
	@Autowired 
	private BillNoComps billNoComps;
	
	@RequestMapping("install.htm")
	@SuppressWarnings("unchecked")
	public String install(){
		FileServiceBean conf = getForm(FileServiceBean.class);
		try{
			if(null == conf.getPort()) {BaseException.throwException("端口缺失");}
			StringUtil.checkInput(conf.getIp(), "目标服务器IP缺失！");
			StringUtil.checkInput(conf.getPath(), "目标安装路径缺失！");
			StringUtil.checkInput(conf.getDateVersion(), "安装包版本缺失！");;
			OpRunPackVersions pack = this.loadAndCheckPack(7, "1.0.0");
			// The record is saved before any remote step, so a failed install still leaves a
			// record, now with status 0 and the message.
			SvClientApp app = this.saveClientApp(conf, pack);
			SvClient client = this.loadClient(conf.getIp());
			FileCmdApi filecmd = FileCmdApi.init(client);
			boolean ie = filecmd.isDirEmpty(conf.getPath()); 
			// already installed and the target directory is in use
			if(!ie && app.getStatus() == 2) {return this.mobileAjaxReturn();}
			String tempFile = ClientServoTools.sendPackToClient(client, pack);
			// The temporary path returned by sendPackToClient is put into the form so the remote
			// install can find the pack.
			conf.setInstallPackPath(tempFile);
			try{
				 FileServiceApi istFileService = FileServiceApi.init(client);
				 istFileService.install(conf);
				 this.clientAppService.updateClientApp(app.getAppId(), 2, null);
			}catch(Exception e){
				// The stored error text is cut to 200 by StringUtil.cut.
				this.clientAppService.updateClientApp(app.getAppId(), 0, StringUtil.cut(e.getMessage(), 200));
				return errAjaxResult(e.getMessage());}
			return mobileAjaxReturn();
		}
		catch(BaseException e){return errAjaxResult(e.getMessage());}
		catch(Exception e){
			log.error(e.getMessage(), e);
			return errAjaxResult(e.getMessage());
		}
	}
	
	/**
	 * An existing record is returned unchanged, so port, name and version from a repeated request
	 * do not overwrite it.
	 */
	private SvClientApp saveClientApp(FileServiceBean conf, OpRunPackVersions pack) {
		String appId = this.billNoComps.getFileServiceAppId(conf.getIp(), conf.getPath());
		SvClientApp app = this.clientAppService.getClientApp(appId);
		if(null != app){return app;}
		app = new SvClientApp();
		app.setAppId(appId);
		app.setIp(conf.getIp());
		app.setPort(conf.getPort());
		app.setPath(conf.getPath());
		app.setName(conf.getName());
		app.setPackType(pack.getPackType());
		app.setVersion(pack.getVersion());
		app.setPackName(pack.getPackName());
		app.setInstallDate(new Date());
		app.setStatus(1);
		this.clientAppService.saveClientAppInfo(app);
		return app;
	}
	
}
