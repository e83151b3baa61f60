/*
 * Deletes every SvClientProcess row recorded for one server address and returns the count of rows
 * removed.
 */
package com.lorrilio.saas.servo.center.apis.client.dao;

import com.lorrilio.framework.boot.services.base.dao.hibernate.dao.BaseHibernateDao;

import org.springframework.stereotype.Repository;

@Repository
public class ClientProcessDao extends BaseHibernateDao{
	
	public int delClientProcess(String ip){
		String hql = "delete from SvClientProcess where ip=?";
		return (Integer)this.execHQLUpdate(hql,ip);
	}
}
