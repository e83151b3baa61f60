/*
 * Form-side field set for one op_run_pack row, extending BaseVo with the properties whose columns
 * OpRunPackColumn names. The getters and setters store and return values unchanged, with no null
 * check, trimming or length check. The figures in OpRunPackColumn, such as 200 for VERSION and
 * FILE_PATH, are not consulted here.
 */
package com.lorrilio.faas.open.base.domain.model.runpack.form.base;

import com.lorrilio.framework.boot.forms.form.BaseVo;

import java.util.Date;

/**
 * <p> 功能：关联框架类包管理：op_run_pack 公共属性类
 */
public abstract class BaseOpRunPackVo extends BaseVo {
    /**
     * 类包类型
     */
    private Integer packType;

    /**
     * 版本号
     */
    private String version;

    /**
     * 更新日期
     */
    private Date lastDate;

    /**
     * 类包名称
     */
    private String packName;

    /**
     * 文件路径
     */
    private String filePath;

    /**
     * 初版日期
     */
    private String dateVersion;

    /**
     * 文件长度
     */
    private String fileLength;

    /**
     * 文件校验长度
     */
    private String fileDisLength;

    /**
     * 获取类包类型
     */
    public Integer getPackType() {
        return packType;
    }

    /**
     * 设置类包类型
     */
    public void setPackType(Integer packType) {
        // packType is a boxed Integer, so it can be null, and a caller unboxing it into an int
        // must guard against that.
        this.packType = packType;
    }

    /**
     * 获取版本号
     */
    public String getVersion() {
        return version;
    }

    /**
     * 设置版本号
     */
    public void setVersion(String version) {
        // version is stored untrimmed, so comparing it with the trimmed value kept by
        // OpRunPackVersionsId.setVersion can fail on outer spaces.
        this.version = version;
    }

    /**
     * 获取更新日期
     */
    public Date getLastDate() {
        return lastDate;
    }

    /**
     * 设置更新日期
     */
    public void setLastDate(Date lastDate) {
        // The Date is stored by reference, so mutating the caller's Date later also changes this
        // field.
        this.lastDate = lastDate;
    }

    /**
     * 获取类包名称
     */
    public String getPackName() {
        return packName;
    }

    /**
     * 设置类包名称
     */
    public void setPackName(String packName) {
        this.packName = packName;
    }

    /**
     * 获取文件路径
     */
    public String getFilePath() {
        return filePath;
    }

    /**
     * 设置文件路径
     */
    public void setFilePath(String filePath) {
        // filePath is kept as given; OpRunPackVo adds a separate tempFilePath beside it.
        this.filePath = filePath;
    }

    /**
     * 获取初版日期
     */
    public String getDateVersion() {
        return dateVersion;
    }

    /**
     * 设置初版日期
     */
    public void setDateVersion(String dateVersion) {
        this.dateVersion = dateVersion;
    }

    /**
     * 获取文件长度
     */
    public String getFileLength() {
        return fileLength;
    }

    /**
     * 设置文件长度
     */
    public void setFileLength(String fileLength) {
        // fileLength and fileDisLength are held as Strings, so numeric use requires parsing by the
        // caller.
        this.fileLength = fileLength;
    }

    /**
     * 获取文件校验长度
     */
    public String getFileDisLength() {
        return fileDisLength;
    }

    /**
     * 设置文件校验长度
     */
    public void setFileDisLength(String fileDisLength) {
        this.fileDisLength = fileDisLength;
    }
}
