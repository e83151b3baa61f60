/*
 * Spring service that passes both count queries straight to HomeSumDao and adds no logic of its
 * own.
 */
package com.lorrilio.saas.servo.center.admin.index.service.impl;

import com.lorrilio.framework.boot.services.base.dao.EntityDao;
import com.lorrilio.framework.boot.services.base.service.BaseService;
import com.lorrilio.saas.servo.center.admin.index.dao.HomeSumDao;
import com.lorrilio.saas.servo.center.admin.index.service.HomeSumService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("homeSumService")
public class HomeSumServiceImpl extends BaseService implements HomeSumService {

	@Autowired
	private HomeSumDao homeSumDao;

	/**
	 * Hands HomeSumDao to BaseService so that the inherited entity operations use this DAO.
	 */
	@Override
	protected EntityDao getEntityDao() {
		return homeSumDao;
	}

	@Override
	public int getHostsCount() {
		return homeSumDao.getHostsCount();
	}

	@Override
	public int getServiceCount() {
		return homeSumDao.getServiceCount();
	}

}
