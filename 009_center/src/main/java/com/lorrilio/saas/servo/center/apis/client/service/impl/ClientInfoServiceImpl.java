/*
 * Reads client host info and its history records, and deletes history by date. Each call passes to
 * ClientInfoDao. Only the ip-list lookup adds logic: for an empty ip list it answers without a
 * query.
 */
package com.lorrilio.saas.servo.center.apis.client.service.impl;

import com.lorrilio.framework.boot.services.base.dao.EntityDao;
import com.lorrilio.framework.boot.services.base.service.BaseService;
import com.lorrilio.framework.boot.utils.utils.StringUtil;
import com.lorrilio.saas.servo.center.apis.client.dao.ClientInfoDao;
import com.lorrilio.saas.servo.center.apis.client.service.ClientInfoService;
import com.lorrilio.saas.servo.center.domain.model.domain.SvClientInfo;
import com.lorrilio.saas.servo.center.domain.model.domain.SvClientInfoHistory;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ClientInfoServiceImpl extends BaseService implements ClientInfoService{
	
	@Autowired
	private ClientInfoDao clientInfoDao;

	/**
	 * Supplies the injected DAO as this service's EntityDao for BaseService code that asks for it.
	 */
	protected EntityDao getEntityDao() {
		return clientInfoDao;
	}

	@Override
	public SvClientInfo getClientInfo(String ip) {
		return clientInfoDao.getClientInfo(ip);
	}

	/**
	 * 获取ip单天的历史数据
	 *
	 * @param date
	 * @return
	 */
	@Override
	public List<SvClientInfoHistory> getClientInfoHistory(String ip,Date date) {
		return clientInfoDao.getClientInfoHistory(ip,date);
	}

	/**
	 * 获取ip区间内历史数据
	 *
	 * @param startTime
	 * @param endTime
	 * @return
	 */
	@Override
	public List<SvClientInfoHistory> getClientInfoHistory(String ip,Date startTime, Date endTime) {
		// The range overload passes both bounds unchanged, so whether they are inclusive is
		// decided by the DAO.
		return clientInfoDao.getClientInfoHistory(ip,startTime,endTime);
	}

	/**
	 * 按日期删除历史数据
	 *
	 * @param date
	 * @return
	 */
	@Override
	public int delClientInfoHistory(Date date) {
		return clientInfoDao.delClientInfoHistory(date);
	}

	/**
	 * 根据ip列表获取客户端信息，ip列表为空时返回空列表
	 *
	 * @param ips
	 * @return
	 */
	@Override
	public List<SvClientInfo> getClientInfos(List<String> ips) {
		// The check runs before the DAO, so the DAO never receives a list that
		// StringUtil.isCollNull rejects. In that case the caller gets a fresh ArrayList that it
		// may modify.
		if(StringUtil.isCollNull(ips)){
			return new ArrayList<>();
		}
		return clientInfoDao.getClientInfos(ips);
	}

	@Override
	public List<SvClientInfo> getClientInfos() {
		return clientInfoDao.getClientInfos();
	}


}
