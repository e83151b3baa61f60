/*
 * Stores string settings by key in SvConfig rows and keeps named counters in the same rows.
 * saveConfig tries an update first and inserts only when no row matched. createMaxSeqCode first
 * writes a fresh GUID to the row's remark, then reads the row, increments its value and writes it
 * back before flushing.
 */
package com.lorrilio.saas.servo.center.apps.common.config.service.impl;

import com.lorrilio.framework.boot.services.base.dao.EntityDao;
import com.lorrilio.framework.boot.services.base.service.BaseService;
import com.lorrilio.framework.boot.utils.utils.StringUtil;
import com.lorrilio.saas.servo.center.apps.common.config.dao.SvConfigDao;
import com.lorrilio.saas.servo.center.apps.common.config.service.SvConfigService;
import com.lorrilio.saas.servo.center.domain.model.basesetup.SvConfig;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("svConfigService")
public class SvConfigServiceImpl extends BaseService implements SvConfigService{
	
	@Autowired
	private SvConfigDao svConfigDao;

	@Override
	protected EntityDao getEntityDao() {
		return svConfigDao;
	}

	@Override
	public void saveConfig(String k, String v) {
		int i = svConfigDao.saveConfig(k, v);
		if(i>0) return;
		
		SvConfig bean = new SvConfig();
		bean.setKeyId(k);
		bean.setValue(v);
		
		save(bean);
	}

	@Override
	public String getConfig(String k) {
		SvConfig bean = svConfigDao.getConfig(k);
		if(null == bean) return null;
		
		return bean.getValue();
	}

	@Override
	public long createMaxSeqCode(String fptype) {
		// 锁表确保编码唯一
		String guid = StringUtil.GUID();
		// The result is ignored: when the key has no row yet, nothing is updated and the row is
		// created just below.
		svConfigDao.lockValueRecord(fptype, guid);

		SvConfig bean = svConfigDao.getConfig(fptype);
		if (null == bean) {
			// 接口自动插入一条配置记录
			bean = new SvConfig();
			bean.setKeyId(fptype);
			save(bean);
		}

		// A missing or empty value starts the counter at 1; otherwise "41" becomes 42, stored as
		// "42" and returned. A non-numeric value makes parseLong throw.
		if (StringUtil.isNull(bean.getValue())) {
			bean.setValue("1");
		} else {
			Long ivalue = Long.parseLong(bean.getValue());
			ivalue++;
			bean.setValue(ivalue.toString());
		}
		update(bean);
		svConfigDao.flush();

		return Long.parseLong(bean.getValue());
	}

}
