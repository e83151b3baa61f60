/*
 * Reads and updates registered client servers in SvClient, one row per address: all rows sorted by
 * state then address, one row by address, and a state change that also refreshes last access.
 */
package com.lorrilio.saas.servo.center.apis.client.dao;

import com.lorrilio.framework.boot.services.base.dao.hibernate.dao.BaseHibernateDao;
import com.lorrilio.saas.servo.center.domain.model.domain.SvClient;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class ClientServoDao extends BaseHibernateDao{
	@SuppressWarnings("unchecked")
	public List<SvClient> getClients(){
		String hql = "from SvClient order by state,ip";
		return (List<SvClient>) this.listHQL(hql);
	}
	
	public SvClient getClient(String ip){
		String hql = "from SvClient where ip=?";
		return (SvClient)this.uniqueHQLResult(hql, ip);
	}
	
	public int updateState(String ip,int state){
		// lastAccess is set by the SQLTools.getDate() expression written into the HQL, not by a
		// bound value. Only state and ip are bound as parameters.
		String hql = "update SvClient set state = ?,lastAccess=SQLTools.getDate() where ip=?";
		return (Integer)execHQLUpdate(hql, state,ip);
	}

	
}
