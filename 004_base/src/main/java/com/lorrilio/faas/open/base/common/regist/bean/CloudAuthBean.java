/*
 * Serializable record of a license: the host fingerprint, customer fields, limits and dates.
 * CloudAuthTools fills osInfo and authDate, and the serialized form is what encoded codes carry.
 * Existing codes therefore decode only while serialVersionUID and the field types stay compatible.
 */
package com.lorrilio.faas.open.base.common.regist.bean;

import com.lorrilio.faas.open.base.common.regist.bean.info.CloudOsBean;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * <b>描述：授权文件信息</b>
 */

public class CloudAuthBean implements Serializable {
    /**
     * Changing this value, or a field type, makes earlier codes fail to deserialize, and
     * LocalAuthTools.load then returns null for them.
     */
    private static final long serialVersionUID = 1L;

    //region 基本信息

    private CloudOsBean osInfo;//系统硬件信息(MAC+SerialNumber)
    /**
     * The default 1 applies only to new instances; Java deserialization does not run field
     * initializers, so a stream without this field leaves it null.
     */
    private Integer version = 1;//授权版本
    /**
     * Starts as an empty map, but setOthers accepts null, so readers cannot assume a map is
     * present.
     */
    private Map<String, Object> others = new HashMap<>();//保留字段
    //版权信息
    private String cropId;//客户的ID
    private String cropName;//客户的名称
    private Date authDate;//授权日期
    /**
     * No default here; SystemAuthTools.set supplies 1 when this is null.
     */
    private Integer cropType;
    //授权码信息
    private Date publishDate;//签发日期
    private String linsenceCode;//授权码
    private String linsenceSign;//授权码签名
    private String serviceId;//服务器对外提供任务的ID地址
    //授权功能信息
    private Integer maxDataSource;//最大允许建立的数据源个数
    private Integer maxSystems;//最大允许建立的子系统个数
    private Integer maxDevs;//最大的子系统设备链接个数
    private Integer maxLocalService;//最大的后台任务后台进程
    //最后启动时间（服务器）
    private Date lastDate;

    //endregion

    //region get set


    public CloudOsBean getOsInfo() {
        // Returned by reference, and changeMainIP and getAuthBean change this object in place.
        return osInfo;
    }

    public void setOsInfo(CloudOsBean osInfo) {
        this.osInfo = osInfo;
    }

    public Integer getVersion() {
        return version;
    }

    public void setVersion(Integer version) {
        this.version = version;
    }

    public Map<String, Object> getOthers() {
        // Returns the live map, so callers' changes are stored in this bean.
        return others;
    }

    public void setOthers(Map<String, Object> others) {
        this.others = others;
    }

    public Date getPublishDate() {
        return publishDate;
    }

    public void setPublishDate(Date publishDate) {
        this.publishDate = publishDate;
    }

    public String getLinsenceCode() {
        return linsenceCode;
    }

    public void setLinsenceCode(String linsenceCode) {
        this.linsenceCode = linsenceCode;
    }

    public String getLinsenceSign() {
        return linsenceSign;
    }

    public void setLinsenceSign(String linsenceSign) {
        this.linsenceSign = linsenceSign;
    }

    public Date getAuthDate() {
        return authDate;
    }

    public void setAuthDate(Date authDate) {
        this.authDate = authDate;
    }

    public Integer getMaxDataSource() {
        return maxDataSource;
    }

    public void setMaxDataSource(Integer maxDataSource) {
        this.maxDataSource = maxDataSource;
    }

    public Integer getMaxSystems() {
        return maxSystems;
    }

    public void setMaxSystems(Integer maxSystems) {
        this.maxSystems = maxSystems;
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public Integer getMaxDevs() {
        return maxDevs;
    }

    public void setMaxDevs(Integer maxDevs) {
        this.maxDevs = maxDevs;
    }

    public Integer getMaxLocalService() {
        return maxLocalService;
    }

    public void setMaxLocalService(Integer maxLocalService) {
        this.maxLocalService = maxLocalService;
    }

    public Integer getCropType() {
        return cropType;
    }

    public void setCropType(Integer cropType) {
        this.cropType = cropType;
    }

    public Date getLastDate() {
        return lastDate;
    }

    public void setLastDate(Date lastDate) {
        this.lastDate = lastDate;
    }

    public String getCropName() {
        return cropName;
    }

    public String getCropId() {
        return cropId;
    }

    public void setCropName(String cropName) {
        this.cropName = cropName;
    }

    public void setCropId(String cropId) {
        this.cropId = cropId;
    }

    //endregion


}
