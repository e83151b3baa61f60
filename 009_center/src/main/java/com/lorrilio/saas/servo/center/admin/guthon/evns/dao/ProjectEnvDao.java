/*
 * Runs the HQL queries behind project environment management: counts of same-named environments,
 * the highest order number, lookup of one environment or all of a project's environments, and a
 * count of system groups in an environment. Positional ? parameters are bound in order from the
 * Object arrays.
 */
package com.lorrilio.saas.servo.center.admin.guthon.evns.dao;

import com.lorrilio.framework.boot.services.base.dao.hibernate.dao.BaseHibernateDao;
import com.lorrilio.saas.servo.center.domain.model.guthon.GuProjectEnv;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class ProjectEnvDao  extends BaseHibernateDao{
	
	public int getEvnNameCount(String projectId,String envName) {
		String hql="select count(*) from GuProjectEnv where projectId=? and envName=?";
		
		return getCountInteger(uniqueHQLResult(hql, new Object[] {projectId,envName}));
	}
	
	/**
	 * Passes max(orderNo) through getCountInteger. The service adds 1 to the result so that a new
	 * environment is placed last.
	 */
	public Integer getMaxEnvOrder(String projectId) {
		String hql="select max(orderNo) from GuProjectEnv where projectId=?";
		Object v=uniqueHQLResult(hql, new Object[] {projectId});
		return getCountInteger(v);
	}
	
	public GuProjectEnv getEnvInfo(String envId) {
		String hql="from GuProjectEnv where envId=?";
		
		return (GuProjectEnv)uniqueHQLResult(hql, new Object[] {envId});
	}
	
	public List<GuProjectEnv> getProjectEnvs(String projectId){
		// The ascending orderNo sort matters because moveEnvOrder treats adjacent list entries as
		// the neighbours it swaps with.
		String hql="from GuProjectEnv where projectId=? order by orderNo";
		
		return (List<GuProjectEnv>) list(hql, new Object[] {projectId});
	}
	
	public int getIsHaveSystemGroup(String envId) {
		String hql="select count(*) from GuSystemGroup where envId=?";
		
		return getCountInteger(uniqueHQLResult(hql, new Object[] {envId}));
	}

}
