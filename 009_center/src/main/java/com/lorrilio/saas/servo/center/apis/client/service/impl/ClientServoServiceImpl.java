/*
 * Keeps client host records: it lists them, finds one by ip, sets a state by ip, and offers
 * generic saves and updates of any entity object. The queries and the batch save go to
 * ClientServoDao. The single-object save, update and saveOrUpdate go through inherited BaseService
 * methods.
 */
package com.lorrilio.saas.servo.center.apis.client.service.impl;

import com.lorrilio.framework.boot.services.base.dao.EntityDao;
import com.lorrilio.framework.boot.services.base.service.BaseService;
import com.lorrilio.saas.servo.center.apis.client.dao.ClientServoDao;
import com.lorrilio.saas.servo.center.apis.client.service.ClientServoService;
import com.lorrilio.saas.servo.center.domain.model.domain.SvClient;

import java.util.Collection;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ClientServoServiceImpl extends BaseService implements ClientServoService{

	@Autowired
	private ClientServoDao clientDao;


	/**
	 * Supplies the injected DAO as this service's EntityDao for BaseService code that asks for it.
	 */
	protected EntityDao getEntityDao() {
		return clientDao;
	}

	/**
	 * 保存对象
	 *
	 * @param obj
	 */
	@Override
	public void saveEntity(Object obj) {
		// Accepts any Object, not only SvClient, and leaves its mapping to the inherited
		// BaseService save.
		this.save(obj);
	}


	/**
	 * 修改对象
	 *
	 * @param obj
	 */
	@Override
	public void updateEntity(Object obj) {
		this.update(obj);
	}

	/**
	 * 保存或修改对象
	 *
	 * @param obj
	 */
	@Override
	public void saveOrUpdateEntity(Object obj) {
		super.saveOrUpdate(obj);
	}

	/**
	 * 保存一系列对象
	 *
	 * @param list
	 */
	@Override
	public <T> void saveAllEntity(Collection<T> list) {
		// The batch save bypasses BaseService and hands the whole collection to the DAO's saveAll
		// in one call.
		clientDao.saveAll(list);
	}

	/**
	 * 根据ip更新状态
	 *
	 * @param ip
	 * @param state
	 * @return
	 */
	@Override
	public int updateState(String ip, int state) {
		return clientDao.updateState(ip,state);
	}


	/**
	 * 获取所有的服务器列表
	 */
	@Override
	public List<SvClient> getClients() {
		return clientDao.getClients();
	}

	/**
	 * 根据ip获取客户端对象
	 *
	 * @param ip
	 * @return
	 */
	@Override
	public SvClient getClient(String ip) {
		return clientDao.getClient(ip);
	}


}
