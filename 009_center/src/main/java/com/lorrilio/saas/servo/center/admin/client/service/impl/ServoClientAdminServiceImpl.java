/*
 * Spring service for client administration that passes each call to ServoClientAdminDao and also
 * hands that DAO to BaseService as its entity DAO. Renaming shortens the name before the update
 * reaches the database.
 */
package com.lorrilio.saas.servo.center.admin.client.service.impl;

import com.lorrilio.framework.boot.services.base.dao.EntityDao;
import com.lorrilio.framework.boot.services.base.service.BaseService;
import com.lorrilio.framework.boot.utils.utils.StringUtil;
import com.lorrilio.saas.servo.center.admin.client.dao.ServoClientAdminDao;
import com.lorrilio.saas.servo.center.admin.client.service.ServoClientAdminService;
import com.lorrilio.saas.servo.center.domain.model.domain.SvClient;
import com.lorrilio.saas.servo.center.domain.model.domain.form.SvClientVo;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("servoClientAdminService")
public class ServoClientAdminServiceImpl extends BaseService implements ServoClientAdminService {

	@Autowired
	private ServoClientAdminDao servoClientAdminDao;

	/**
	 * BaseService's generic entity operations work through whatever DAO this returns, here the
	 * injected client DAO.
	 */
	@Override
	protected EntityDao getEntityDao() {
		return servoClientAdminDao;
	}

	@Override
	public List<SvClient> findClients(SvClientVo form) {
		return servoClientAdminDao.findClients(form);
	}

	@Override
	public void updateServoClientName(String ip, String name) {
		// StringUtil.cut is applied with a limit of 100 before the update, so the stored name is
		// shortened on the way in.
		name = StringUtil.cut(name, 100);
		servoClientAdminDao.updateServoClientName(ip, name);
	}
}
