package com.lorrilio.saas.servo.center.domain.model.basesetup.hbm;

import com.lorrilio.framework.boot.services.base.dao.batis.model.BaseModel;
import com.lorrilio.saas.servo.center.domain.model.basesetup.OpRunPackDetailId;

import java.util.Date;

/**
 * 安装包运行明细
 *
 */
public abstract class AbstractOpRunPackDetail extends BaseModel {

    /**
     * Holds the same three key parts as packType, dateVersion and version; each setter writes both
     * copies.
     */
    private OpRunPackDetailId id;

    //columns START
    /**
     * 安装包类型(AgentInstallFileType)
     */
    private Integer packType;
    /**
     * 上传版本号(时间戳)
     */
    private Long dateVersion;
    /**
     * 版本号
     */
    private String version;
    /**
     * 标记日期
     */
    private Date lastDate;
    /**
     * 包名
     */
    private String packName;
    /**
     * 存放地址
     */
    private String filePath;
    /**
     * 文件长度
     */
    private String fileLength;
    /**
     * 文件链接长度  共享使用
     */
    private String fileDisLength;
    /**
     * 最后一次运行安装包时间
     */
    private Date lastPackTime;
    /**
     * 安装包运行次数
     */
    private Integer packTimes;
    //columns END

    public AbstractOpRunPackDetail(){
    }

    public OpRunPackDetailId getId() {
        return id;
    }

    /**
     * Copies the id's parts into the flat fields, or clears all three on null. The id is kept by
     * reference, so setters later called on it directly leave the flat fields unchanged.
     */
    public void setId(OpRunPackDetailId id) {
        this.id = id;
        if (null != id) {
        	this.packType = id.getPackType();
        	this.dateVersion = id.getDateVersion();
        	this.version = id.getVersion();
        } else {
        	this.packType = null;
        	this.dateVersion = null;
        	this.version = null;
        }
    }

    public String getVersion() {
        return version;
    }

    /**
     * Sets the value for version,allow null value.
     */
    public void setVersion(String version) {
        // Creates an empty id on first use so parts can be set one at a time; unset parts stay
        // null.
        this.version = version;
        if (null == this.id) {
            this.id = new OpRunPackDetailId();
        }
        // The id trims but the flat field keeps the raw string, so " v1 " reads as " v1 " from
        // getVersion and "v1" from getId.
        this.id.setVersion(version);
    }

    public Long getDateVersion() {
        return dateVersion;
    }

    /**
     * Sets the value for dateVersion,allow null value.
     */
    public void setDateVersion(Long dateVersion) {
        this.dateVersion = dateVersion;
        if (null == this.id) {
            this.id = new OpRunPackDetailId();
        }
        this.id.setDateVersion(dateVersion);
    }

    public Integer getPackType() {
        return packType;
    }

    /**
     * Sets the value for packType,allow null value.
     */
    public void setPackType(Integer packType) {
        this.packType = packType;
        if (null == this.id) {
            this.id = new OpRunPackDetailId();
        }
        this.id.setPackType(packType);
    }

    public Date getLastDate() {
        return lastDate;
    }

    /**
     * Sets the value for lastDate,allow null value.
     */
    public void setLastDate(Date lastDate) {
        // Dates and counts are stored as given, with no trimming or checks.
        this.lastDate = lastDate;
    }

    public String getPackName() {
        return packName;
    }

    /**
     * Sets the value for packName,allow null value.
     */
    public void setPackName(String packName) {
        // String columns are trimmed on the way in; null passes through unchanged.
        this.packName = packName == null ? null : packName.trim();
    }

    public String getFilePath() {
        return filePath;
    }

    /**
     * Sets the value for filePath,allow null value.
     */
    public void setFilePath(String filePath) {
        this.filePath = filePath == null ? null : filePath.trim();
    }

    public String getFileLength() {
        return fileLength;
    }

    /**
     * Sets the value for fileLength,allow null value.
     */
    public void setFileLength(String fileLength) {
        this.fileLength = fileLength == null ? null : fileLength.trim();
    }

    public String getFileDisLength() {
        return fileDisLength;
    }

    /**
     * Sets the value for fileDisLength,allow null value.
     */
    public void setFileDisLength(String fileDisLength) {
        this.fileDisLength = fileDisLength == null ? null : fileDisLength.trim();
    }

    public Date getLastPackTime() {
        return lastPackTime;
    }

    /**
     * Sets the value for lastPackTime,allow null value.
     */
    public void setLastPackTime(Date lastPackTime) {
        this.lastPackTime = lastPackTime;
    }

    public Integer getPackTimes() {
        return packTimes;
    }

    /**
     * Sets the value for packTimes,allow null value.
     */
    public void setPackTimes(Integer packTimes) {
        this.packTimes = packTimes;
    }
    
}
