/*
 * Serializable description of one built package part: namespace, system id, several version
 * strings, part id, date, pack type, builder, process and config names, build type, a flag, a pack
 * task id and a remark. The two constants hold the values that the packType field's note gives for
 * full and upgrade packages. The field itself is an ordinary String and its setter accepts any
 * value, so comparing it against the constants is up to callers. All accessors pass values through
 * unchanged.
 */
package com.lorrilio.saas.servo.api.bean.pack;

import java.io.Serializable;

public class GusenPartPackInfo implements Serializable {
    /**
     * Public constants let callers compare getPackType() against them with equals instead of
     * repeating the literal strings.
     */
    public static final String FULL_PACK = "fullpack";
    public static final String UPGRADE_PACK = "upgradepack";
    private String namespace;
    private String systemId;
    /**
     * Five version strings (main, date, prd, run and code) are kept independently, and none is
     * derived from another.
     */
    private String mainVersion;
    private String dateVersion;
    private String prdVersion;
    private String runVersion;
    private String codeVersion;
    private String partId;
    /**
     * The date is held as a String, not a Date, so its format is whatever the caller supplies.
     */
    private String date;
    //完整包为fullpack,升级包为upgradepack
    private String packType;

    private String builder;

    private String procName;
    //prod_conf的名称
    private String confName;

    private Integer buildType;
    /**
     * This is a primitive int, unlike the boxed buildType above, so packFlag reads 0 when never
     * set while buildType reads null.
     */
    private int packFlag;
    private String packTaskId;
    private String packRemark;
    public GusenPartPackInfo() {

    }

    public int getPackFlag() {
        return packFlag;
    }

    public void setPackFlag(int packFlag) {
        this.packFlag = packFlag;
    }

    public String getPackType() {
        return packType;
    }

    /**
     * Stores any String, including null or values other than FULL_PACK and UPGRADE_PACK.
     */
    public void setPackType(String packType) {
        this.packType = packType;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getPrdVersion() {
        return prdVersion;
    }

    public String getRunVersion() {
        return runVersion;
    }

    public String getCodeVersion() {
        return codeVersion;
    }

    public String getPartId() {
        return partId;
    }

    public String getDate() {
        return date;
    }

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    public void setPrdVersion(String prdVersion) {
        this.prdVersion = prdVersion;
    }

    public void setRunVersion(String runVersion) {
        this.runVersion = runVersion;
    }

    public void setCodeVersion(String codeVersion) {
        this.codeVersion = codeVersion;
    }

    public void setPartId(String partId) {
        this.partId = partId;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getSystemId() {
        return systemId;
    }

    public void setSystemId(String systemId) {
        this.systemId = systemId;
    }

    public String getMainVersion() {
        return mainVersion;
    }

    public void setMainVersion(String mainVersion) {
        this.mainVersion = mainVersion;
    }

    public String getDateVersion() {
        return dateVersion;
    }

    public void setDateVersion(String dateVersion) {
        this.dateVersion = dateVersion;
    }

    public Integer getBuildType() {
        return buildType;
    }

    public void setBuildType(Integer buildType) {
        this.buildType = buildType;
    }

    public String getBuilder() {
        return builder;
    }

    public void setBuilder(String builder) {
        this.builder = builder;
    }

    public String getProcName() {
        return procName;
    }

    public void setProcName(String procName) {
        this.procName = procName;
    }

    public String getConfName() {
        return confName;
    }

    public void setConfName(String confName) {
        this.confName = confName;
    }

    public String getPackTaskId() {
        return packTaskId;
    }

    public void setPackTaskId(String packTaskId) {
        this.packTaskId = packTaskId;
    }

    public String getPackRemark() {
        return packRemark;
    }

    public void setPackRemark(String packRemark) {
        this.packRemark = packRemark;
    }
}
