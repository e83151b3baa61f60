/*
 * Manages containers on client hosts and the services installed in or beside them. New containers
 * and services are built field by field from a config or form, then given a fresh GUID, the
 * current time as install date and status 1, and saved. Edits load the stored row first, copy a
 * fixed set of editable fields and stop with a BaseException if the row is gone. Everything else
 * passes straight to ClientContainerDao, which also holds the service queries.
 */
package com.lorrilio.saas.servo.center.apis.client.service.impl;

import com.lorrilio.framework.boot.services.base.dao.EntityDao;
import com.lorrilio.framework.boot.services.base.service.BaseService;
import com.lorrilio.framework.boot.utils.exception.BaseException;
import com.lorrilio.framework.boot.utils.utils.StringUtil;
import com.lorrilio.saas.servo.center.admin.client.beans.container.ContainerConfig;
import com.lorrilio.saas.servo.center.apis.client.dao.ClientContainerDao;
import com.lorrilio.saas.servo.center.apis.client.service.ClientContainerService;
import com.lorrilio.saas.servo.center.domain.model.domain.SvClientContainer;
import com.lorrilio.saas.servo.center.domain.model.domain.SvClientService;
import com.lorrilio.saas.servo.center.domain.model.domain.form.SvClientContainerVo;
import com.lorrilio.saas.servo.center.domain.model.domain.form.SvClientServiceVo;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ClientContainerServiceImpl extends BaseService implements ClientContainerService{

	@Autowired
	private ClientContainerDao containerDao;

	/**
	 * Supplies the injected DAO as this service's EntityDao for BaseService code that asks for it.
	 */
	protected EntityDao getEntityDao() {
		return containerDao;
	}


	@Override
	public List<SvClientContainer> findContainer(SvClientContainerVo form) {
		return containerDao.findContainer(form);
	}

	@Override
	public List<SvClientContainer> getInstalledContainer(){
		return containerDao.getInstalledContainer();
	}

	@Override
	public SvClientContainer getContainer(String containerId) {
		return containerDao.getContainer(containerId);
	}

	@Override
	public SvClientContainer addContainer(String ip, String installPath, ContainerConfig config) {
		// Only ip and installPath come from the caller; every other descriptive field is copied
		// from config, so a null config fails with a NullPointerException at the first getter.
		SvClientContainer container = new SvClientContainer();
		container.setContainerId(StringUtil.GUID());
		container.setContainerName(config.getContainerName());
		container.setIp(ip);
		container.setPort(config.getPort());
		container.setShutdownPort(config.getShutdownPort());
		container.setOtherPort(config.getOtherPort());
		container.setType(config.getType());
		container.setVersion(config.getVersion());
		container.setAppBase(config.getAppBase());
		container.setStartShell(config.getStartShell());
		container.setShutdownShell(config.getShutdownShell());
		container.setInstallDate(new Date());
		container.setInstallPath(installPath);
		container.setLogPath(config.getLogPath());
		// New containers start at status 1, the same value addService gives new services.
		container.setStatus(1);
		container.setRemark(config.getRemark());
		containerDao.save(container);
		return container;
	}

	@Override
	public int updateContainerStatus(String containerId, int status, String errMsg) {
		// The DAO's container-service status update runs first with the same status and message.
		// Its result is discarded, and only the count from the container-row update is returned.
		containerDao.updateContainerServiceStatus(containerId, status, errMsg);
		return containerDao.updateContainerStatus(containerId, status,errMsg);
	}

	@Override
	public int updateContainerInstallPath(String containerId, String installPath) {
		return containerDao.updateContainerInstallPath(containerId, installPath);
	}

	@Override
	public void updateContainer(SvClientContainerVo containerVo) {
		// The stored row is reloaded so fields not on the form (ip, port, shutdown port, type,
		// version, app base, install path and date, status) keep their saved values. If the id no
		// longer matches a row, BaseException.throwException is called with an error message
		// before any field is set.
		SvClientContainer container = containerDao.getContainer(containerVo.getContainerId());
		if (container == null) {
			BaseException.throwException("此容器已不存在");
		}
		container.setContainerName(containerVo.getContainerName());
		container.setLogPath(containerVo.getLogPath());
		container.setStartShell(containerVo.getStartShell());
		container.setShutdownShell(containerVo.getShutdownShell());
		container.setOtherPort(containerVo.getOtherPort());
		container.setRemark(containerVo.getRemark());
		this.update(container);
	}

	@Override
	public int deleteContainer(String containerId) {
		return containerDao.deleteContainer(containerId);
	}
	
	@Override
	public List<SvClientService> getClientServiceByContainerId(String containerId){
		return containerDao.getClientServiceByContainerId(containerId);
	}

	@Override
	public List<SvClientService> findService(SvClientServiceVo form) {
		return containerDao.findService(form);
	}

	@Override
	public int updateServiceStatus(String serviceId, int status,String message) {
		return containerDao.updateServiceStatus(serviceId, status,message);
	}

	@Override
	public SvClientService getService(String serviceId) {
		return containerDao.getService(serviceId);
	}

	@Override
	public int deleteService(String serviceId) {
		return containerDao.deleteService(serviceId);
	}
	
	@Override
	public SvClientService addService(SvClientServiceVo serviceVo,SvClientContainer container) {
		SvClientService service = new SvClientService();
		service.setServiceId(StringUtil.GUID());
		service.setServiceName(serviceVo.getServiceName());
		service.setIp(container.getIp());
		// 类型1、2的服务部署在容器内，端口和路径取自容器
		if(serviceVo.getType().equals(1) || serviceVo.getType().equals(2)) {
			service.setPort(container.getPort());
			service.setInstallPath(container.getInstallPath()+container.getAppBase());
			service.setLogPath(container.getLogPath());
		} else {
			service.setPort(serviceVo.getPort());
			service.setInstallPath(serviceVo.getInstallPath());
			service.setLogPath(serviceVo.getLogPath());
		}
		service.setOtherPort(serviceVo.getOtherPort());
		service.setType(serviceVo.getType());
		service.setContainerId(container.getContainerId());
		service.setStartShell(serviceVo.getStartShell());
		service.setShutdownShell(serviceVo.getShutdownShell());
		service.setInstallDate(new Date());
		service.setStatus(1);
		service.setRemark(serviceVo.getRemark());
		// Saved through the inherited BaseService save, whereas addContainer calls
		// containerDao.save directly.
		this.save(service);
		return service;
	}

	@Override
	public int updateServiceInstallPath(String serviceId, String installPath) {
		return containerDao.updateServiceInstallPath(serviceId, installPath);
	}

	@Override
	public void updateService(SvClientServiceVo serviceVo) {
		// Only name, remark, log path and otherPort can be edited. A missing service triggers
		// BaseException before any field is changed.
		SvClientService service = containerDao.getService(serviceVo.getServiceId());
		if(service==null) {
			BaseException.throwException("此应用已不存在");
		}
		service.setServiceName(serviceVo.getServiceName());
		service.setRemark(serviceVo.getRemark());
		service.setLogPath(serviceVo.getLogPath());
		service.setOtherPort(serviceVo.getOtherPort());
		this.update(service);
	}
}
