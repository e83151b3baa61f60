package com.lorrilio.saas.servo.center.apis.client.service;

import com.lorrilio.saas.servo.center.domain.model.domain.SvClient;

import java.util.Collection;
import java.util.List;

/**
 * The generic save and update methods accept any entity object, not only SvClient.
 */
public interface ClientServoService {

    /**
     * Returns whatever list the DAO yields, with no filtering in the service.
     */
    List<SvClient> getClients();

    /**
     * 根据ip获取客户端对象
     *
     * @param ip
     * @return
     */
    SvClient getClient(String ip);

    /**
     * 保存对象
     *
     * @param obj
     */
    void saveEntity(Object obj);

    /**
     * 修改对象
     *
     * @param obj
     */
    public void updateEntity(Object obj);

    /**
     * 保存或修改对象
     *
     * @param obj
     */
    public void saveOrUpdateEntity(Object obj);

    /**
     * 保存一系列对象
     *
     * @param list
     */
    public <T> void saveAllEntity(Collection<T> list);

    /**
     * 根据ip更新状态
     *
     * @return
     */
    public int updateState(String ip, int state);
}
