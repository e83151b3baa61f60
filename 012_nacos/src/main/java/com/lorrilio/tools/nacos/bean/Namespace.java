/*
 * Plain holder for one namespace entry parsed from the namespace-list response into
 * NamespaceList.data. The namespace field holds the id, the kind of value getServiceList and
 * getInstanceList take as namespaceId. The int fields stay 0 when the parser never sets them.
 */
package com.lorrilio.tools.nacos.bean;

public class Namespace {

    /**
     * 自定义命名空间ID
     */
    private String namespace;
    /**
     * 命名空间名称
     */
    private String namespaceShowName;
    /**
     * 最大支持容量
     */
    private int quota;
    /**
     * 配置集数量
     */
    private int configCount;
    /**
     * 命名空间类型
     */
    private int type;

    public String getNamespace() {
        return namespace;
    }

    public String getNamespaceShowName() {
        return namespaceShowName;
    }

    public int getQuota() {
        return quota;
    }

    public int getConfigCount() {
        return configCount;
    }

    public int getType() {
        return type;
    }

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    public void setNamespaceShowName(String namespaceShowName) {
        this.namespaceShowName = namespaceShowName;
    }

    public void setQuota(int quota) {
        this.quota = quota;
    }

    public void setConfigCount(int configCount) {
        this.configCount = configCount;
    }

    public void setType(int type) {
        this.type = type;
    }
}
