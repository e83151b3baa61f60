package com.lorrilio.saas.servo.center.apis.client.service;

import com.lorrilio.saas.servo.center.admin.client.beans.container.ContainerConfig;
import com.lorrilio.saas.servo.center.domain.model.domain.SvClientContainer;
import com.lorrilio.saas.servo.center.domain.model.domain.SvClientService;
import com.lorrilio.saas.servo.center.domain.model.domain.form.SvClientContainerVo;
import com.lorrilio.saas.servo.center.domain.model.domain.form.SvClientServiceVo;

import java.util.List;

/**
 * Containers and the services deployed in them. In the shown implementation, both add methods
 * assign a fresh GUID and start the record at status 1. Changing a container's status also
 * rewrites the status of its services. Both update methods copy only a few editable fields onto
 * the stored record. They report an error when the id no longer exists.
 */
public interface ClientContainerService {

	/**
	 * 按条件查询容器
	 * @param form
	 * @return
	 */
	public List<SvClientContainer> findContainer(SvClientContainerVo form);

	/**
	 * 过滤掉未安装的
	 * @return
	 */
	public List<SvClientContainer> getInstalledContainer();

	/**
	 * 获取容器对象
	 * @param containerId
	 * @return
	 */
	public SvClientContainer getContainer(String containerId);
	
	/**
	 * 增加容器对象
	 * @param ip
	 * @param installPath
	 * @param cc
	 * @return
	 */
	public SvClientContainer addContainer(String ip,String installPath,ContainerConfig cc);
	
	/**
	 * 修改容器状态
	 * @param containerId
	 * @param status
	 * @param message
	 * @return
	 */
	public int updateContainerStatus(String containerId, int status, String message);

	/**
	 * 修改容器安装目录
	 * @param containerId
	 * @param installPath
	 * @return
	 */
	public int updateContainerInstallPath(String containerId, String installPath);
	
	/**
	 * 修改容器服务对象
	 * @param form
	 */
	public void updateContainer(SvClientContainerVo form);
	
	/**
	 * 删除容器对象
	 * @param containerId
	 * @return
	 */
	public int deleteContainer(String containerId);

	/**
	 * 根据containerId获取服务对象
	 * @param containerId
	 * @return
	 */
	public List<SvClientService> getClientServiceByContainerId(String containerId);

	/**
	 * 按条件查询服务对象
	 * @param form
	 * @return
	 */
	public List<SvClientService> findService(SvClientServiceVo form);

	/**
	 * 修改服务对象状态
	 * @param serviceId
	 * @param status
	 * @param message
	 * @return
	 */
	public int updateServiceStatus(String serviceId, int status, String message);

	/**
	 * 获取服务对象
	 * @param serviceId
	 * @return
	 */
	public SvClientService getService(String serviceId);

	/**
	 * 删除服务实例
	 * @param serviceId
	 * @return
	 */
	public int deleteService(String serviceId);
	
	/**
	 * 增加服务对象
	 * @param form
	 * @param container
	 * @return
	 */
	public SvClientService addService(SvClientServiceVo form,SvClientContainer container);
	
	/**
	 * 修改服务安装目录
	 * @param serviceId
	 * @param installPath
	 * @return
	 */
	public int updateServiceInstallPath(String serviceId, String installPath);

	/**
	 * 修改安装成功的服务实例
	 * @param form
	 */
	public void updateService(SvClientServiceVo form);
}
