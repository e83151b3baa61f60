/*
 * HQL access to containers and services recorded on client servers. Both searches build their
 * query from a form object. Other methods load, delete, or change the status or install path of
 * one row by its id. Container methods and service methods act on separate tables and never touch
 * each other's rows.
 */
package com.lorrilio.saas.servo.center.apis.client.dao;

import com.lorrilio.framework.boot.services.base.dao.hibernate.dao.BaseHibernateDao;
import com.lorrilio.framework.boot.services.base.dao.hibernate.tools.HqlHelper;
import com.lorrilio.saas.servo.center.domain.model.domain.SvClientContainer;
import com.lorrilio.saas.servo.center.domain.model.domain.SvClientService;
import com.lorrilio.saas.servo.center.domain.model.domain.form.SvClientContainerVo;
import com.lorrilio.saas.servo.center.domain.model.domain.form.SvClientServiceVo;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class ClientContainerDao extends BaseHibernateDao{

	@SuppressWarnings("unchecked")
	public List<SvClientContainer> findContainer(SvClientContainerVo form){
		// "1=1" gives the WHERE clause a fixed start, so each HqlHelper fragment can be appended
		// without checking whether it is the first condition.
		String hql = "from SvClientContainer where 1=1 ";
		
		// Each helper reads the named field from the form and adds a like or equality condition.
		// The finished string is then run with the same form as its parameter source.
		hql += HqlHelper.like(form, "ip");
		hql += HqlHelper.like(form, "containerName");
		hql += HqlHelper.and(form,"status");
		// " order by installDate desc" is handed to getOrderHql as the default ordering, newest
		// installs first.
		hql += HqlHelper.getOrderHql(form,  " order by installDate desc");
		
		return list(hql,form);
	}
	
	@SuppressWarnings("unchecked")
	public List<SvClientContainer> getInstalledContainer(){
		// Returns only containers with status 2 or 9. Any other status that should appear in this
		// list must be added to this condition.
		String hql = "from SvClientContainer where status = 2 or status = 9";
		return (List<SvClientContainer>)this.listHQL(hql);
	}
	
	public int updateContainerStatus(String containerId,int status,String errMsg){
		// Status and error message are written together, so a new status always replaces the
		// previous message, even with null. The return is the row count, 0 for an unknown id.
		String hql = "update SvClientContainer set status=? , errMsg=? where containerId=?";
		return (Integer)this.execHQLUpdate(hql, status,errMsg,containerId);
	}
	
	public int updateContainerInstallPath(String containerId,String installPath){
		String hql = "update SvClientContainer set installPath=? where containerId=?";
		return (Integer)this.execHQLUpdate(hql, installPath,containerId);
	}
	
	public SvClientContainer getContainer(String containerId){
		String hql = "from SvClientContainer where containerId=? ";
		return (SvClientContainer)this.uniqueHQLResult(hql, containerId);
	}
	
	
	@SuppressWarnings("unchecked")
	public List<SvClientService> getClientServiceByContainerId(String containerId){
		String hql ="from SvClientService where containerId = ?";
		return (List<SvClientService>) this.listHQL(hql, containerId);
	}
	
	/**
	 * Removes only the container row. Services with this containerId stay in SvClientService and
	 * must be handled through the service methods.
	 */
	public int deleteContainer(String containerId){
		String hql = "delete from SvClientContainer where containerId=?";
		return (Integer)this.execHQLUpdate(hql, containerId);
	}
	
	
	
	
	/*************Service************************************/
	@SuppressWarnings("unchecked")
	public List<SvClientService> findService(SvClientServiceVo form){
		String hql = "from SvClientService where 1=1 ";
		
		hql += HqlHelper.like(form, "ip");
		hql += HqlHelper.and(form, "status");
		// containerId is matched with like rather than equality, so a partial id can match several
		// containers' services.
		hql += HqlHelper.like(form, "serviceName");
		hql += HqlHelper.like(form, "containerId");
		hql += HqlHelper.getOrderHql(form,  " order by installDate desc");
		
		return list(hql,form);
	}
	/**
	 * Keyed on containerId, so one call sets the same status and message on every service of that
	 * container. updateServiceStatus changes a single service by serviceId.
	 */
	public int updateContainerServiceStatus(String containerId,int status,String errMsg){
		String hql = "update SvClientService set status=? , errMsg=? where containerId=?";
		return (Integer)this.execHQLUpdate(hql, status,errMsg,containerId);
	}
	
	public int updateServiceStatus(String serviceId,int status,String errMsg){
		String hql = "update SvClientService set status=?, errMsg=? where serviceId=?";
		return (Integer)this.execHQLUpdate(hql, status,errMsg,serviceId);
	}
	
	public SvClientService getService(String serviceId){
		String hql = "from SvClientService where serviceId=? ";
		return (SvClientService)this.uniqueHQLResult(hql, serviceId);
	}
	
	public int deleteService(String serviceId){
		String hql = "delete from SvClientService where serviceId=?";
		return (Integer)this.execHQLUpdate(hql, serviceId);
	}
	
	/**
	 * Returns the number of services updated, 0 when serviceId matches none.
	 */
	public int updateServiceInstallPath(String serviceId,String installPath){
		String hql = "update SvClientService set installPath=? where serviceId=?";
		return (Integer)this.execHQLUpdate(hql, installPath,serviceId);
	}
}
