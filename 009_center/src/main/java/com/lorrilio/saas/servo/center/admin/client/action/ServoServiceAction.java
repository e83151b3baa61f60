/*
 * Manages services deployed into containers on managed servers. An install package is uploaded
 * first and its temporary path returned. addService checks that this path is still a temp file,
 * records the service against its container, then installs it through the container's server.
 * start, stop, log and delete all go through getContainerApi, which walks from service to
 * container to server and opens a ContainerApi. start and stop write the outcome back as a status
 * on the container, or on the service if the lookup itself failed.
 */
package com.lorrilio.saas.servo.center.admin.client.action;

import com.lorrilio.faas.open.base.common.action.BaseOpenAction;
import com.lorrilio.faas.open.base.common.auth.RequestAuth;
import com.lorrilio.faas.open.base.common.auth.bean.Auth;
import com.lorrilio.framework.boot.utils.exception.BaseException;
import com.lorrilio.framework.boot.utils.utils.StringUtil;
import com.lorrilio.saas.servo.center.admin.client.comps.ClientContainerComp;
import com.lorrilio.saas.servo.center.admin.fileupload.utils.ServoFileTools;
import com.lorrilio.saas.servo.center.admin.index.regist.RegistUtil;
import com.lorrilio.saas.servo.center.apis.client.service.ClientContainerService;
import com.lorrilio.saas.servo.center.apis.client.service.ClientServoService;
import com.lorrilio.saas.servo.center.common.client.api.ContainerApi;
import com.lorrilio.saas.servo.center.domain.model.domain.SvClient;
import com.lorrilio.saas.servo.center.domain.model.domain.SvClientContainer;
import com.lorrilio.saas.servo.center.domain.model.domain.SvClientService;
import com.lorrilio.saas.servo.center.domain.model.domain.form.SvClientServiceVo;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
@RequestMapping("/servo/admin/servers/service/*")
@RequestAuth(Auth.USER10)
public class ServoServiceAction extends BaseOpenAction {

	@Autowired
	private ClientContainerService containerService;
	@Autowired
	private ClientServoService clientServoService;
	@Autowired
	private ClientContainerComp clientContainerComp;
	
	@RequestMapping("list.htm")
	public String list() {
		SvClientServiceVo form = this.getForm(SvClientServiceVo.class);
		List<SvClientService> list = containerService.findService(form);
		setBean("list", list);
		return mobileAjaxReturn();
	}
	
	@RequestMapping("upload.htm")
	public String upload() {
		try {
			RegistUtil.checkNormal();
			// The file is saved as a temp file under the "*.zip" pattern, and the returned path is
			// what addService later receives as filePath.
			String filePath = ServoFileTools.saveTempFile(getRequest(), "*.zip");
			setBean("filePath", filePath);
			return mobileAjaxReturn();
		} catch (BaseException e) {
			return errAjaxResult(e.getMessage());
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return errAjaxResult(e.getMessage());
		}
	}
	
	
	@RequestMapping("getService.htm")
	public String getService(String serviceId) {
		if (StringUtil.isBlankOne(serviceId)) {
			return errAjaxResult("参数缺失");
		}
		SvClientService service = containerService.getService(serviceId);
		setBean("service", service);
		return mobileAjaxReturn();
	}
	
	
	@RequestMapping("addService.htm")
	public String addService(String filePath) {
		SvClientServiceVo serviceVo = this.getForm(SvClientServiceVo.class);
		// A path that is no longer a temp file is refused before any record is written, so a stale
		// upload creates nothing.
		if (!ServoFileTools.isTempFile(filePath)) {
			return errAjaxResult("上传的安装包已失效，请重新上传");
		}
		String containerId = serviceVo.getContainerId();
		SvClientContainer container = containerService.getContainer(containerId);
		if (null == container) {
			return errAjaxResult("容器[" + containerId + "]不存在，请核实!");
		}
		String ip = container.getIp();
		SvClient client = clientServoService.getClient(ip);
		if (null == client) {
			return errAjaxResult("服务器[" + ip + "]不存在，请核实!");
		}
		// The service record is created first because installContainerService takes the stored
		// service. If the install throws afterwards, the record has already been added.
		SvClientService refService = containerService.addService(serviceVo, container);
		clientContainerComp.installContainerService(client, refService, filePath);
		return mobileAjaxReturn();
	}
	
	@RequestMapping("updateService.htm")
	public String updateService() {
		SvClientServiceVo serviceVo = this.getForm(SvClientServiceVo.class);
		containerService.updateService(serviceVo);
		return mobileAjaxReturn();
	}

	/**
	 * Resolves serviceId through service, container and server. It throws BaseException at the
	 * first missing link: a blank id, no container id, no container row, no server, or a server
	 * whose state is null or not 1.
	 */
	private ContainerApi getContainerApi(String serviceId) {
		if (StringUtil.isBlank(serviceId)) {
			BaseException.throwException("容器应用ID缺失！");
		}
    	SvClientService service = containerService.getService(serviceId);
    	String containerId = service.getContainerId();
    	if (StringUtil.isBlank(containerId)) {
    		BaseException.throwException("非容器应用！");
    	}
    	SvClientContainer container =  containerService.getContainer(containerId);
    	if (container == null) {
    		BaseException.throwException("没有此容器[{}]记录！", containerId);
    	}
    	SvClient client = clientServoService.getClient(container.getIp());
    	if (client == null) {
    		BaseException.throwException("服务器[{}]已不存在！", container.getIp());
    	}
    	if (client.getState() == null || !client.getState().equals(1)) {
    		BaseException.throwException("服务器[{}]不在线！", container.getIp());
    	}
    	return ContainerApi.init(client, container);
	}
	
	
	@RequestMapping("start.htm")
	public String startService(String serviceId) {
		// containerId stays null until getContainerApi succeeds, so the catch can tell the two
		// failures apart. A failed lookup is recorded as service status 9, and a failed start on
		// the server as container status 9, each with the message.
		String containerId = null;
		try {
			ContainerApi containerApi = getContainerApi(serviceId);
			containerId = containerApi.getContainerId();
			containerApi.start();
			// On success the container is set to status 2 with no message.
			containerService.updateContainerStatus(containerId, 2, null);
			return mobileAjaxReturn();
		} catch (Exception e) {
			if (containerId != null) {
				containerService.updateContainerStatus(containerId, 9, e.getMessage());
			} else {
				containerService.updateServiceStatus(serviceId, 9, e.getMessage());
			}
			return errAjaxResult(e.getMessage());
		}
	}
	
	@RequestMapping("stop.htm")
	public String stopService(String serviceId) {
		String containerId = null;
		try {
			ContainerApi containerApi = getContainerApi(serviceId);
			containerId = containerApi.getContainerId();
			containerApi.stop();
			// A successful stop also writes status 9, but with a null message, whereas the failure
			// path stores the exception text.
			containerService.updateContainerStatus(containerId, 9, null);
			return mobileAjaxReturn();
		} catch (Exception e) {
			if (containerId != null) {
				containerService.updateContainerStatus(containerId, 9, e.getMessage());
			} else {
				containerService.updateServiceStatus(serviceId, 9, e.getMessage());
			}
			return errAjaxResult(e.getMessage());
		}
	}
	
	@RequestMapping("log.htm")
	public String logService(String serviceId, Integer lineNum) {
		try {
			ContainerApi containerApi = getContainerApi(serviceId);
			// lineNum is passed straight to the container; this handler checks it for neither null
			// nor range.
			String log = containerApi.log(lineNum);
			setBean("log", log);
			return mobileAjaxReturn();
		} catch (Exception e) {
			return errAjaxResult(e.getMessage());
		}
	}
	
	@RequestMapping("delete.htm")
	public String deleteService(String serviceId) {
		try {
			ContainerApi containerApi = getContainerApi(serviceId);
			SvClientService service = containerService.getService(serviceId);
			// Files at the install path are removed on the server before the record is deleted. If
			// the remote delete throws, the record remains and the error is returned.
			containerApi.deleteService(service.getInstallPath());
			containerService.deleteService(serviceId);
			return mobileAjaxReturn();
		} catch (Exception e) {
			return errAjaxResult(e.getMessage());
		}
	}
	
}
