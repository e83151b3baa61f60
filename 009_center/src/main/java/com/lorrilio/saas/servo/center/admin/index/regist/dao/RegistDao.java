/*
 * Hibernate queries over SvRegistCode rows keyed by regCode, with positional parameters; the
 * service layer lists, looks up and deletes codes through these.
 */
package com.lorrilio.saas.servo.center.admin.index.regist.dao;

import com.lorrilio.framework.boot.services.base.dao.hibernate.dao.BaseHibernateDao;
import com.lorrilio.saas.servo.center.domain.model.basesetup.SvRegistCode;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class RegistDao extends BaseHibernateDao {

	public List<SvRegistCode> getRegistCodes() {
		// Latest end date comes first.
		String hql = "from SvRegistCode order by endDate desc";
		return list(hql);
	}

	public void removeRegistCode(String regCode) {
		String hql = "delete from SvRegistCode where regCode = ?";
		execHQLUpdate(hql, regCode);
	}

	public SvRegistCode getRegistCode(String registCode) {
		String hql = "from SvRegistCode where regCode=?";
		// The cast is needed because the base helper returns Object; saveRegistCode treats null as
		// no such code.
		return (SvRegistCode) uniqueHQLResult(hql, registCode);
	}
}
