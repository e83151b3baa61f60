/*
 * Serves the container endpoints of the server admin, each requiring the USER10 level, and keeps
 * the container records in ClientContainerService in step with the agents on the servers.
 * Installing takes two requests: upload saves the zip as a temp file and returns its path with the
 * parsed ContainerConfig, then addContainer takes that path back, checks it is still a temp file,
 * stores the record and installs. Start, stop, log and delete all go through getContainerApi,
 * which turns away unknown containers, unknown servers and servers whose state is not 1. Errors
 * are returned as ajax error results.
 */
package com.lorrilio.saas.servo.center.admin.client.action;

import com.lorrilio.faas.open.base.common.action.BaseOpenAction;
import com.lorrilio.faas.open.base.common.auth.RequestAuth;
import com.lorrilio.faas.open.base.common.auth.bean.Auth;
import com.lorrilio.framework.boot.utils.exception.BaseException;
import com.lorrilio.framework.boot.utils.utils.StringUtil;
import com.lorrilio.saas.servo.center.admin.client.beans.container.ContainerConfig;
import com.lorrilio.saas.servo.center.admin.client.comps.ClientContainerComp;
import com.lorrilio.saas.servo.center.admin.fileupload.utils.ServoFileTools;
import com.lorrilio.saas.servo.center.admin.index.regist.RegistUtil;
import com.lorrilio.saas.servo.center.apis.client.service.ClientContainerService;
import com.lorrilio.saas.servo.center.apis.client.service.ClientServoService;
import com.lorrilio.saas.servo.center.common.client.api.ContainerApi;
import com.lorrilio.saas.servo.center.domain.model.domain.SvClient;
import com.lorrilio.saas.servo.center.domain.model.domain.SvClientContainer;
import com.lorrilio.saas.servo.center.domain.model.domain.SvClientService;
import com.lorrilio.saas.servo.center.domain.model.domain.form.SvClientContainerVo;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
@RequestMapping("/servo/admin/servers/container/*")
@RequestAuth(Auth.USER10)
public class ServoContainerAction extends BaseOpenAction {
	
	@Autowired
	private ClientContainerService containerService;
	
	@Autowired
	private ClientServoService clientServoService;
	
	@Autowired
	private ClientContainerComp clientContainerComp;
	
	@RequestMapping("list.htm")
	public String list() {
		SvClientContainerVo form = getForm(SvClientContainerVo.class);
		List<SvClientContainer> list = this.containerService.findContainer(form);
		setBean("list", list);
		return this.mobileAjaxReturn();
	}
	
	@RequestMapping("installed.htm")
	public String installed() {
		List<SvClientContainer> list = this.containerService.getInstalledContainer();
		setBean("list", list);
		return this.mobileAjaxReturn();
	}
	
	@RequestMapping("upload.htm")
	public String upload() {
		// All three parameters are checked before any service call or file save, so each missing
		// one returns its own message.
		String containerType = getParameter("containerType");
		if (StringUtil.isNull(containerType)) {
			return errAjaxResult("容器类型缺失");
		}
		String ip = getParameter("ip");
		if (StringUtil.isNull(ip)) {
			return errAjaxResult("服务ip缺失");
		}
		String installPath = getParameter("installPath");
		if (StringUtil.isNull(installPath)) {
			return errAjaxResult("安装路径缺失");
		}
		try {
			// RegistUtil.checkNormal runs before anything else; if it throws, one of the catch
			// blocks returns the message and no temp file is saved.
			RegistUtil.checkNormal();
			//1 先获取client
			SvClient client = this.clientServoService.getClient(ip);
			if (null == client) {
				return errAjaxResult("服务器[" + ip + "]不存在，请核实!");
			}
			
			//提取上传的文件，保存为临时文件
			String filePath = ServoFileTools.saveTempFile(getRequest(), "*.zip"); 
			
			//2 解析配置文件
			ContainerConfig containerConfig = this.clientContainerComp.parseContainerConfig(Integer.valueOf(containerType), filePath, client);
			
			// The temp path goes back to the caller so it can be sent to addContainer as filePath,
			// which reads the config fields again with getForm(ContainerConfig.class).
			setBean("filePath", filePath);
			setBean("containerConfig", containerConfig);
			return this.mobileAjaxReturn();
		} catch (BaseException e) {
			return errAjaxResult(e.getMessage());
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return errAjaxResult(e.getMessage());
		}
	}
	
	@RequestMapping("getContainer.htm")
	public String getContainer(String containerId) {
		if (StringUtil.isBlankOne(containerId)) {
			return errAjaxResult("参数缺失");
		}
		SvClientContainer container = this.containerService.getContainer(containerId);
		setBean("container", container);
		return this.mobileAjaxReturn();
	}
	
	@RequestMapping("addContainer.htm")
	public String addContainer(String ip, String installPath, String filePath) {
		ContainerConfig containerConfig = getForm(ContainerConfig.class);
		if (StringUtil.isBlankOne(containerConfig, ip, installPath, filePath, containerConfig)) {
			return errAjaxResult("参数缺失");
		}
		// A filePath that ServoFileTools no longer treats as a temp file is refused, so the upload
		// step must be repeated before installing.
		if (!ServoFileTools.isTempFile(filePath)) {
			return errAjaxResult("上传的安装包已失效，请重新上传");
		}
		//1 先获取client
		SvClient client = this.clientServoService.getClient(ip);
		if (null == client) {
			return errAjaxResult("服务器[" + ip + "]不存在，请核实!");
		}
		
		//2 根据配置添加容器
		SvClientContainer container = this.containerService.addContainer(ip, installPath, containerConfig);
		
		//3 安装
		this.clientContainerComp.installContainer(client, container, filePath);
		
		return this.mobileAjaxReturn();
	}
	
	@RequestMapping("updateContainer.htm")
	public String updateContainer() {
		SvClientContainerVo container = getForm(SvClientContainerVo.class);
		this.containerService.updateContainer(container);
		return this.mobileAjaxReturn();
	}
	
	/**
	 * Resolves a container id to a ContainerApi, throwing BaseException with a specific message at
	 * each failed step: blank id, no container record, no client for the container's ip, or a
	 * client state that is null or not 1. The callers catch these and return the message as the
	 * error result.
	 */
	private ContainerApi getContainerApi(String containerId) {
		if (StringUtil.isBlank(containerId)) {
			BaseException.throwException("容器ID缺失！");
		}
		SvClientContainer container = containerService.getContainer(containerId);
		if (container == null) {
			BaseException.throwException("没有此容器[{}]记录！", containerId);
		}
		SvClient client = this.clientServoService.getClient(container.getIp());
		if (client == null) {
			BaseException.throwException("服务器[{}]已不存在！", container.getIp());
		}
		
		if (client.getState() == null || !client.getState().equals(1)) {
			BaseException.throwException("服务器[{}]不在线！",container.getIp());
		}
		return ContainerApi.init(client, container);
	}
	
	@RequestMapping("start.htm")
	public String startContainer(String containerId) {
		try {
			ContainerApi containerApi = getContainerApi(containerId);
			containerApi.start();
			// Status 2 is written only after start returns; any exception, including a failed
			// lookup in getContainerApi, writes status 9 with the exception message instead.
			this.containerService.updateContainerStatus(containerId, 2, null);
			return this.mobileAjaxReturn();
		} catch (Exception e) {
			this.containerService.updateContainerStatus(containerId, 9, e.getMessage());
			return errAjaxResult(e.getMessage());
		}
	}
	
	@RequestMapping("stop.htm")
	public String stopContainer(String containerId) {
		try {
			ContainerApi containerApi = getContainerApi(containerId);
			containerApi.stop();
			// Stop writes status 9 with no message; unlike start, a failure here leaves the stored
			// status as it was.
			this.containerService.updateContainerStatus(containerId, 9, null);
			return this.mobileAjaxReturn();
		} catch (Exception e) {
			return errAjaxResult(e.getMessage());
		}
	}
	
	@RequestMapping("log.htm")
	public String logContainer(String containerId, Integer lineNum) {
		try {
			ContainerApi containerApi = getContainerApi(containerId);
			// lineNum is passed to the agent as given, null included.
			String log = containerApi.log(lineNum);
			setBean("log", log);
			return this.mobileAjaxReturn();
		} catch (Exception e) {
			return errAjaxResult(e.getMessage());
		}
	}
	
	@RequestMapping("delete.htm")
	public String deleteContainer(String containerId) {
		try {
			ContainerApi containerApi = getContainerApi(containerId);
			List<SvClientService> serviceList = containerService.getClientServiceByContainerId(containerId);
			// A container that still has services is refused before anything is deleted; with two
			// services the message carries the count 2.
			if (!serviceList.isEmpty()) {
				BaseException.throwException("此容器下仍然存在[{}]个应用，请先删除", serviceList.size());
			}
			// The remote delete runs before the record is removed, so if it throws, the record
			// stays and the error message is returned.
			containerApi.delete();
			containerService.deleteContainer(containerId);
			return this.mobileAjaxReturn();
		} catch (Exception e) {
			return errAjaxResult(e.getMessage());
		}
	}
}
