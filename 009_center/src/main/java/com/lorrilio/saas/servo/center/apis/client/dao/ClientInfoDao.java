/*
 * Reads the current server information collected for each client address, and its time-stamped
 * history. Current information is fetched as a unique result per address. History can be read for
 * one calendar day or an inclusive time range, and rows older than a cutoff can be deleted.
 */
package com.lorrilio.saas.servo.center.apis.client.dao;

import com.lorrilio.framework.boot.services.base.dao.hibernate.dao.BaseHibernateDao;
import com.lorrilio.framework.boot.services.base.dao.hibernate.tools.HqlHelper;
import com.lorrilio.saas.servo.center.domain.model.domain.SvClientInfo;
import com.lorrilio.saas.servo.center.domain.model.domain.SvClientInfoHistory;

import java.util.Date;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * 存储客户端采集过来的云服务器信息
 */
@Repository
public class ClientInfoDao extends BaseHibernateDao{
	
	public SvClientInfo getClientInfo(String ip){
		String hql = "from SvClientInfo where ip=?";
		return (SvClientInfo) this.uniqueHQLResult(hql, ip);
	}
	/**
	 * 查询客户端在指定日期采集的服务器信息历史记录
	 */
	@SuppressWarnings("unchecked")
	public List<SvClientInfoHistory> getClientInfoHistory(String ip,Date date){
		// DateDiff is passed through to the database. It compares updateTime with the given date
		// by day, ignoring time of day, so any record from that day matches.
		String hql = "from SvClientInfoHistory where ip = ? and DateDiff(updateTime, ?) = 0";
		return (List<SvClientInfoHistory>) this.listHQL(hql, ip,date);
	}
	@SuppressWarnings("unchecked")
	public List<SvClientInfoHistory> getClientInfoHistory(String ip,Date startTime,Date endTime){
		// Both bounds are inclusive and results are in ascending time order, oldest first.
		String hql = "from SvClientInfoHistory where ip = ? and updateTime >= ? and updateTime <= ? order by updateTime";
		return (List<SvClientInfoHistory>) this.listHQL(hql, ip,startTime,endTime);
	}
	
	/**
	 * Deletes only rows strictly before the cutoff and returns how many were removed.
	 */
	public int delClientInfoHistory(Date date){
		String hql = "delete from SvClientInfoHistory where updateTime < ?";
		return (Integer) this.execHQLUpdate(hql, date);
	}
	@SuppressWarnings("unchecked")
	public List<SvClientInfo> getClientInfos(List<String> ips){
		String hql = "from SvClientInfo where 1=1 ";
		// inHQL builds the address membership condition, which is appended after "1=1" with its
		// own "and".
		hql += " and " + HqlHelper.inHQL(ips, "ip");
		return (List<SvClientInfo>)this.list(hql);
	}
	@SuppressWarnings("unchecked")
	public List<SvClientInfo> getClientInfos(){
		String hql = "from SvClientInfo";
		return (List<SvClientInfo>)this.list(hql);
	}
}
