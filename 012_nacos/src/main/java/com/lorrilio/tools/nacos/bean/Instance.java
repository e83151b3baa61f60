/*
 * Holds one service instance parsed from the instance-list JSON: InstanceList.hosts is a list of
 * these, filled through StringUtil.fromJson, and the accessors only read and write the fields. A
 * field the parser never sets keeps its Java default, null for the String, Map and Boolean fields
 * but 0 for port and 0.0 for weight, so a missing flag can be told apart from false while a
 * missing port cannot be told from 0.
 */
package com.lorrilio.tools.nacos.bean;

import java.util.Map;

public class Instance {

    private String serviceName;
    private String instanceId;
    /**
     * ip together with port are the values NacosTools passes to deleteInstance and editInstance to
     * address an instance.
     */
    private String ip;
    private int port;
    /**
     * weight is the value NacosTools.editInstance changes.
     */
    private double weight;
    private Map<String, Object> metadata;
    private String clusterName;
    private Boolean valid;
    private Boolean marked;
    private Boolean healthy;
    private Boolean ephemeral;
    private Boolean enabled;

    public String getServiceName() {
        return serviceName;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }

    public double getWeight() {
        return weight;
    }

    public Map<String, Object> getMetadata() {
        return metadata;
    }

    public String getClusterName() {
        return clusterName;
    }

    public Boolean getValid() {
        return valid;
    }

    public Boolean getMarked() {
        return marked;
    }

    public Boolean getHealthy() {
        return healthy;
    }

    public Boolean getEphemeral() {
        return ephemeral;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public void setInstanceId(String instanceId) {
        this.instanceId = instanceId;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public void setMetadata(Map<String, Object> metadata) {
        this.metadata = metadata;
    }

    public void setClusterName(String clusterName) {
        this.clusterName = clusterName;
    }

    public void setValid(Boolean valid) {
        this.valid = valid;
    }

    public void setMarked(Boolean marked) {
        this.marked = marked;
    }

    public void setHealthy(Boolean healthy) {
        this.healthy = healthy;
    }

    public void setEphemeral(Boolean ephemeral) {
        this.ephemeral = ephemeral;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }
}
