package com.lorrilio.saas.servo.center.apis.client.service;

import com.lorrilio.saas.servo.center.domain.model.domain.SvClientInfo;
import com.lorrilio.saas.servo.center.domain.model.domain.SvClientInfoHistory;

import java.util.Date;
import java.util.List;

/**
 * Current client info plus its history. The ip list lookup returns an empty list for a null or
 * empty list without querying.
 */
public interface ClientInfoService {

    /**
     * Reads the current record for one ip. History is read through the two overloads below.
     */
    public SvClientInfo getClientInfo(String ip);

    /**
     * 获取ip单天的历史数据
     *
     * @param date
     * @return
     */
    public List<SvClientInfoHistory> getClientInfoHistory(String ip, Date date);

    /**
     * 获取ip区间内历史数据
     *
     * @param startTime
     * @param endTime
     * @return
     */
    public List<SvClientInfoHistory> getClientInfoHistory(String ip, Date startTime, Date endTime);

    /**
     * 按日期删除历史数据
     *
     * @param date
     * @return
     */
    public int delClientInfoHistory(Date date);

    /**
     * 根据ip列表获取客户端信息
     *
     * @param ips
     * @return
     */
    public List<SvClientInfo> getClientInfos(List<String> ips);

    /**
     * 获取所有客户端信息
     *
     * @return
     */
    public List<SvClientInfo> getClientInfos();
}
