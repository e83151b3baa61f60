/*
 * Validates and stores authorization codes. saveRegistCode derives a unique code from the unit
 * name and asks RegistUtil for the year encoded in the authorization code. It rejects invalid or
 * past-year codes, then saves a new SvRegistCode and updates the registration data and the stored
 * unit name. Listing and removal go straight to RegistDao.
 */
package com.lorrilio.saas.servo.center.admin.index.regist.service.impl;

import com.lorrilio.framework.boot.services.base.dao.EntityDao;
import com.lorrilio.framework.boot.services.base.service.BaseService;
import com.lorrilio.framework.boot.utils.exception.BaseException;
import com.lorrilio.framework.boot.utils.utils.tools.Format;
import com.lorrilio.saas.servo.center.admin.index.regist.RegistUtil;
import com.lorrilio.saas.servo.center.admin.index.regist.bean.RegistData;
import com.lorrilio.saas.servo.center.admin.index.regist.dao.RegistDao;
import com.lorrilio.saas.servo.center.admin.index.regist.service.RegistService;
import com.lorrilio.saas.servo.center.apps.common.config.service.SvConfigService;
import com.lorrilio.saas.servo.center.common.user.User;
import com.lorrilio.saas.servo.center.domain.model.basesetup.SvRegistCode;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("registService")
public class RegistServiceImpl extends BaseService implements RegistService {

	@Autowired
	private RegistDao registDao;

	@Autowired
	private SvConfigService svConfigService;

	@Override
	protected EntityDao getEntityDao() {
		return registDao;
	}

	@Override
	public List<SvRegistCode> getRegistCodes() {
		return registDao.getRegistCodes();
	}

	@Override
	public void removeRegistCode(String regCode) {
		registDao.removeRegistCode(regCode);
	}

	@Override
	public void saveRegistCode(User user, String unitName, String registCode) {
		String uniqueCode = RegistUtil.createUnique(unitName);
		// The code is checked against the unique code derived from the unit; a result of 0 marks
		// it invalid, and any other result is a year compared below.
		int date = RegistUtil.getDateFromCode(registCode, uniqueCode);
		if (0 == date) {
			BaseException.throwException("授权码无效，请核实");
		}
		unitName = unitName.trim();
		registCode = registCode.trim();
		int nowdate = Calendar.getInstance().get(Calendar.YEAR);
		// Only the year is compared, so a code for year Y is accepted through all of year Y.
		if (date < nowdate) {
			BaseException.throwException("授权码已过期，请核实");
		}
		SvRegistCode item = registDao.getRegistCode(registCode);
		// A code that is already stored ends here without error, so neither the registration data
		// nor the unit-name config is updated again.
		if (null != item) {
			return;
		}
		// Year Y becomes the end date Y-12-31.
		Date endDate = Format.str2date(String.format("%d-12-31", date));
		item = new SvRegistCode();
		item.setRegCode(registCode);
		item.setType(1);
		item.setEndDate(endDate);
		item.setAddTime(getDate());
		item.setAddUserId(user.getUserId());
		item.setAddUserName(user.getUserName());
		save(item);

		RegistData rd = RegistUtil.getRegistData();
		rd.setUniqueCode(uniqueCode);
		rd.setUseUnit(unitName);
		rd.setUseDate(endDate);
		rd.setUseEndDate(Format.format("yyyy-MM-dd", endDate));
		svConfigService.saveConfig("regist.unit.name", unitName);
	}

}
