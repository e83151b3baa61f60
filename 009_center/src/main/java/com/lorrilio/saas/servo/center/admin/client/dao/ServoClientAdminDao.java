/*
 * Builds HQL over SvClient records: findClients appends filter clauses taken from the form and an
 * ordering to a base query, and updateServoClientName renames client rows matched by IP.
 */
package com.lorrilio.saas.servo.center.admin.client.dao;

import com.lorrilio.framework.boot.services.base.dao.hibernate.dao.BaseHibernateDao;
import com.lorrilio.framework.boot.services.base.dao.hibernate.tools.HqlHelper;
import com.lorrilio.saas.servo.center.domain.model.domain.SvClient;
import com.lorrilio.saas.servo.center.domain.model.domain.form.SvClientVo;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class ServoClientAdminDao extends BaseHibernateDao {

	public List<SvClient> findClients(SvClientVo form) {
		// The always-true 1=1 gives each appended filter clause a condition to follow, so no
		// filter needs to know whether it comes first.
		String hql = "from SvClient where 1=1 ";
		hql += HqlHelper.like(form, "ip");
		hql += HqlHelper.and(form, "osType");
		hql += HqlHelper.and(form, "state");
		hql += HqlHelper.and(form, "isDocker");
		hql += HqlHelper.getOrderHql(form, " order by state,ip");
		return	list(hql, new Object[]{ form });
	}

	public void updateServoClientName(String ip, String name) {
		String hql = "update SvClient set name = ? where ip=?";
		// The values are ordered name then ip to match the two placeholders, and every row with
		// that ip is renamed.
		execHQLUpdate(hql, new Object[] { name, ip });
	}
}
