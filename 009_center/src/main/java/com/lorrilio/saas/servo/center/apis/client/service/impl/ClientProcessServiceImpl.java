/*
 * Deletes the process records stored for one client ip by delegating to ClientProcessDao and
 * returning the count it reports.
 */
package com.lorrilio.saas.servo.center.apis.client.service.impl;

import com.lorrilio.framework.boot.services.base.dao.EntityDao;
import com.lorrilio.framework.boot.services.base.service.BaseService;
import com.lorrilio.saas.servo.center.apis.client.dao.ClientProcessDao;
import com.lorrilio.saas.servo.center.apis.client.service.ClientProcessService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ClientProcessServiceImpl extends BaseService implements ClientProcessService{
	
	@Autowired
	private ClientProcessDao clientProcessDao;

	/**
	 * Supplies the injected DAO as this service's EntityDao for BaseService code that asks for it.
	 */
	protected EntityDao getEntityDao() {
		return clientProcessDao;
	}




	@Override
	public int delClientProcess(String ip) {
		return clientProcessDao.delClientProcess(ip);
	}


}
