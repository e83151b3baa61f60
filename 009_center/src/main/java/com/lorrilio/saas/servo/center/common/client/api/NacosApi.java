package com.lorrilio.saas.servo.center.common.client.api;

import com.lorrilio.saas.servo.center.common.client.api.base.BaseApi;
import com.lorrilio.saas.servo.center.domain.model.domain.SvClient;
import com.lorrilio.tools.nacos.NacosTools;
import com.lorrilio.tools.nacos.bean.InstanceList;
import com.lorrilio.tools.nacos.bean.NamespaceList;
import com.lorrilio.tools.nacos.bean.ServiceList;

/**
 * Nacos operations aimed at the client's host. No base URL is set, because each call goes straight
 * to NacosTools with the client's IP and the given Nacos port.
 */
public class NacosApi extends BaseApi {

    private NacosApi(SvClient client){
        this.setClient(client);
    }

    public static NacosApi init(SvClient client){
        return new NacosApi(client);
    }

    /**
     * 查询命名空间列表
     * @param port
     * @return
     */
    public NamespaceList getNamespaceList(Integer port){
        // port is the Nacos port on the client's host, not the client agent's port. The same holds
        // for every method here.
        return NacosTools.getNamespaceList(this.getClient().getIp(),port);
    }

    /**
     * 新建命名空间
     *  @param port
     * @param customNamespaceId
     * @param namespaceName
     * @param namespaceDesc
     */
    public void addNamespace(Integer port, String customNamespaceId, String namespaceName, String namespaceDesc){
        NacosTools.addNamespace(this.getClient().getIp(),port,customNamespaceId,namespaceName,namespaceDesc);
    }

    /**
     * 查询服务列表
     * @param port
     * @param namespaceId
     * @return
     */
    public ServiceList getServiceList(Integer port,String namespaceId){
        return NacosTools.getServiceList(this.getClient().getIp(),port,namespaceId);
    }

    /**
     * 查询服务实例列表
     * @param port
     * @param namespaceId
     * @param serviceName
     * @return
     */
    public InstanceList getInstanceList(Integer port,String namespaceId,String serviceName){
        return NacosTools.getInstanceList(this.getClient().getIp(),port,namespaceId,serviceName);
    }

    /**
     * 服务注册
     * @param port
     * @param serviceName
     * @param instanceIp
     * @param instancePort
     * @param enabled
     */
    public void registInstance(Integer port, String serviceName, String instanceIp, int instancePort, Boolean enabled){
        // instanceIp and instancePort describe the registered service instance, which may differ
        // from the Nacos host.
        NacosTools.registInstance(this.getClient().getIp(),port,serviceName,instanceIp,instancePort,enabled);
    }

    /**
     * 服务反注册
     * @param port
     * @param serviceName
     * @param instanceIp
     * @param instancePort
     */
    public void deleteInstance(Integer port, String serviceName, String instanceIp, int instancePort){
        NacosTools.deleteInstance(this.getClient().getIp(),port,serviceName,instanceIp,instancePort);
    }

    /**
     * 实例启停权重调整
     * @param port
     * @param serviceName
     * @param instanceIp
     * @param instancePort
     * @param weight
     */
    public void editInstance(Integer port, String serviceName, String instanceIp, int instancePort, double weight){
        // The weight is passed through unchanged to NacosTools; no range is checked here.
        NacosTools.editInstance(this.getClient().getIp(),port,serviceName,instanceIp,instancePort,weight);
    }



}
