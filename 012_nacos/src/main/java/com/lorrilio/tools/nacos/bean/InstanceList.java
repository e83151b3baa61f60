/*
 * Mirrors the body of the instance-list request, which NacosTools.getInstanceList parses into this
 * class with StringUtil.fromJson; hosts carries the Instance entries and the other fields are
 * service-level values kept as they arrive. There is no validation or derived value, and a field
 * the parser never sets keeps its Java default.
 */
package com.lorrilio.tools.nacos.bean;

import java.util.List;
import java.util.Map;

public class InstanceList {

    private String dom;
    private String name;
    private Map<String, Object> metadata;
    private int cacheMillis;
    private Boolean useSpecifiedURL;
    /**
     * Stays null if the parser never sets it, so callers need a null check before iterating.
     */
    private List<Instance> hosts;
    private String checksum;
    private String env;
    private String clusters;
    /**
     * Declared long, unlike the int cacheMillis, so a large numeric value fits without overflow.
     */
    private long lastRefTime;

    public String getDom() {
        return dom;
    }

    public String getName() {
        return name;
    }

    public Map<String, Object> getMetadata() {
        return metadata;
    }

    public int getCacheMillis() {
        return cacheMillis;
    }

    public Boolean getUseSpecifiedURL() {
        return useSpecifiedURL;
    }

    public List<Instance> getHosts() {
        return hosts;
    }

    public String getChecksum() {
        return checksum;
    }

    public String getEnv() {
        return env;
    }

    public String getClusters() {
        return clusters;
    }

    public long getLastRefTime() {
        return lastRefTime;
    }

    public void setDom(String dom) {
        this.dom = dom;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setMetadata(Map<String, Object> metadata) {
        this.metadata = metadata;
    }

    public void setCacheMillis(int cacheMillis) {
        this.cacheMillis = cacheMillis;
    }

    public void setUseSpecifiedURL(Boolean useSpecifiedURL) {
        this.useSpecifiedURL = useSpecifiedURL;
    }

    public void setHosts(List<Instance> hosts) {
        this.hosts = hosts;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    public void setEnv(String env) {
        this.env = env;
    }

    public void setClusters(String clusters) {
        this.clusters = clusters;
    }

    public void setLastRefTime(long lastRefTime) {
        this.lastRefTime = lastRefTime;
    }
}
