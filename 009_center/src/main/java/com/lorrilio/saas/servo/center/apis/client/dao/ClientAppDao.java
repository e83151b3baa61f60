/*
 * HQL access to SvClientApp rows: lists the apps recorded for one server address, loads one app by
 * its app id, and sets an app's status and error message together.
 */
package com.lorrilio.saas.servo.center.apis.client.dao;

import com.lorrilio.framework.boot.services.base.dao.hibernate.dao.BaseHibernateDao;
import com.lorrilio.saas.servo.center.domain.model.domain.SvClientApp;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class ClientAppDao extends BaseHibernateDao{
	public List<SvClientApp> getClientAppByIp(String ip){
		String hql = "from SvClientApp where ip=?";
		return (List<SvClientApp>)this.listHQL(hql, ip);
	}
	
	public SvClientApp getClientAppById(String appId){
		String hql = "from SvClientApp where appId=?";
		return (SvClientApp)this.uniqueHQLResult(hql, appId);
	}
	
	/**
	 * Returns the number of rows changed, which is 0 when no app has this appId.
	 */
	public int updateClientApp(String appId,int status,String errmsg){
		String hql = "update SvClientApp set status=? , errmsg=? where appId=?";
		return (Integer)this.execHQLUpdate(hql, status,errmsg,appId);
	}
}
