/*
 * Stores and looks up client applications and their HTTP-request and JVM statistics records. The
 * lookups and the status update pass straight to the injected ClientAppDao. The three save methods
 * return without doing anything on a null argument and otherwise hand the entity to the inherited
 * BaseService save.
 */
package com.lorrilio.saas.servo.center.apis.client.service.impl;

import com.lorrilio.framework.boot.services.base.dao.EntityDao;
import com.lorrilio.framework.boot.services.base.service.BaseService;
import com.lorrilio.saas.servo.center.apis.client.dao.ClientAppDao;
import com.lorrilio.saas.servo.center.apis.client.service.ClientAppService;
import com.lorrilio.saas.servo.center.domain.model.domain.SvClientApp;
import com.lorrilio.saas.servo.center.domain.model.domain.SvClientAppHttp;
import com.lorrilio.saas.servo.center.domain.model.domain.SvClientAppJvm;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ClientAppServiceImpl extends BaseService implements ClientAppService{
	
	@Autowired
	private ClientAppDao clientAppDao;

	/**
	 * Supplies the injected DAO as this service's EntityDao for BaseService code that asks for it.
	 */
	protected EntityDao getEntityDao() {
		return clientAppDao;
	}

	@Override
	public List<SvClientApp> getClientAppByIp(String ip) {
		return clientAppDao.getClientAppByIp(ip);
	}

	@Override
	public SvClientApp getClientApp(String appId) {
		return clientAppDao.getClientAppById(appId);
	}

	@Override
	public int updateClientApp(String id, int status,String errmsg) {
		return clientAppDao.updateClientApp(id, status,errmsg);
	}
	
	@Override
	public void saveAppHttpRequestInfo(SvClientAppHttp h) {
		// A null record is ignored silently, so the caller gets no error and nothing is stored.
		if(null == h){
			return;
		}
		this.save(h);
	}

	@Override
	public void saveAppJvmInfo(SvClientAppJvm h) {
		if(null == h) {
			return;
		}
		this.save(h);
	}


	@Override
	public void saveClientAppInfo(SvClientApp app) {
		if(null == app){
			return;
		}
		this.save(app);
	}



}
