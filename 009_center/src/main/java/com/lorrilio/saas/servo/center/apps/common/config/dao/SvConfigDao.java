/*
 * Hibernate access to SvConfig key/value rows matched on keyId: update a value, fetch one row, or
 * stamp the remark column.
 */
package com.lorrilio.saas.servo.center.apps.common.config.dao;

import com.lorrilio.framework.boot.services.base.dao.hibernate.dao.BaseHibernateDao;
import com.lorrilio.saas.servo.center.domain.model.basesetup.SvConfig;

import org.springframework.stereotype.Repository;

@Repository
public class SvConfigDao extends BaseHibernateDao {
	
	/** 保存配置信息
	 * @param k key
	 * @param v	value
	 */
	public int saveConfig(String k, String v) {
		String hql = "update SvConfig set value=? where keyId=?";
		// Returns the number of rows changed; the service treats 0 as a missing key and inserts a
		// row instead.
		return execHQLUpdate(hql, v, k);
	}

	public SvConfig getConfig(String k) {
		String hql = "from SvConfig where keyId=?";
		return (SvConfig) uniqueHQLResult(hql, k);
	}

	public boolean lockValueRecord(String key, String lockvalue) {
		String hql = "update SvConfig set remark=? where keyId=?";
		int f = execHQLUpdate(hql, lockvalue, key);
		// Flushing and clearing here makes the caller's next getConfig load the row again after
		// the remark write.
		this.flush();
		this.clear();
		if (f > 0)
			return true;

		return false;
	}

}
