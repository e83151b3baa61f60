/*
 * Counts rows with HQL. getHostsCount counts the SvClient entity and getServiceCount counts
 * GuSystemInstall. Each turns the single count result into an int through the base DAO.
 */
package com.lorrilio.saas.servo.center.admin.index.dao;

import com.lorrilio.framework.boot.services.base.dao.hibernate.dao.BaseHibernateDao;

import org.springframework.stereotype.Repository;

@Repository
public class HomeSumDao extends BaseHibernateDao {
	
	public int getHostsCount() {
		String hql = "select count(*) from SvClient";
		return getCountInteger(uniqueHQLResult(hql));
	}
	
	public int getServiceCount() {
		String hql = "select count(*) from GuSystemInstall";
		return getCountInteger(uniqueHQLResult(hql));
	}
}
