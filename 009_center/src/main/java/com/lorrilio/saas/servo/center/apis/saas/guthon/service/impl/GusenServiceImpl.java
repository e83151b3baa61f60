/*
 * Spring service implementing the empty GusenService; its only own code hands the injected
 * GusenDao to BaseService through the overridden getEntityDao.
 */
package com.lorrilio.saas.servo.center.apis.saas.guthon.service.impl;

import com.lorrilio.framework.boot.services.base.dao.EntityDao;
import com.lorrilio.framework.boot.services.base.service.BaseService;
import com.lorrilio.saas.servo.center.apis.saas.guthon.dao.GusenDao;
import com.lorrilio.saas.servo.center.apis.saas.guthon.service.GusenService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 
 * <p>Title: GusenServiceImpl</p>  
 * <p>Description: GusenService接口实现</p>  
 */
@Service
public class GusenServiceImpl extends BaseService implements GusenService {

	/**
	 * Filled by Spring injection and returned unchanged by getEntityDao.
	 */
	@Autowired
	private GusenDao gusenDao;

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lorrilio.framework.boot.services.base.service.BaseService#getEntityDao()
	 */
	@Override
	protected EntityDao getEntityDao() {
		return gusenDao;
	}

}
