/*
 * Persistence-side model of one gd_value record, extending BaseModel with eight properties whose
 * column names appear in GdValueColumn. Every String setter leaves null as null and otherwise
 * stores the input after String.trim(). A value set through these setters therefore never comes
 * back with leading or trailing whitespace. The Long pkid is stored as given. GdValue is the
 * concrete subclass.
 */
package com.lorrilio.faas.open.base.domain.model.basesetup.hbm;

import com.lorrilio.framework.boot.services.base.dao.batis.model.BaseModel;

/**
 * <p> 功能：参数标识：gd_value 数据类
 */
public abstract class AbstractGdValue extends BaseModel {

    /**
     * 主键
     */
    private Long pkid;

    /**
     * 数据源
     */
    private String dataSourceId;

    /**
     * 参数标识
     */
    private String gid;

    /**
     * 属性标识
     */
    private String vlKey;

    /**
     * 信息描述
     */
    private String remark;

    /**
     * 默认值
     */
    private String defaultvalue;

    /**
     * 最后应用时间
     */
    private String lastupt;

    /**
     * 属性值
     */
    private String value;

    /**
     * 获取主键
     */
    public Long getPkid() {
        return pkid;
    }

    /**
     * 设置主键
     */
    public void setPkid(Long pkid) {
        // No trimming applies to the Long key, and null is stored as null.
        this.pkid = pkid;
    }

    /**
     * 获取数据源
     */
    public String getDataSourceId() {
        return dataSourceId;
    }

    /**
     * 设置数据源
     */
    public void setDataSourceId(String dataSourceId) {
        // Example: setDataSourceId("  ds1 ") stores "ds1", and an all-blank string becomes the
        // empty string rather than null.
        this.dataSourceId = dataSourceId == null ? null : dataSourceId.trim();
    }

    /**
     * 获取参数标识
     */
    public String getGid() {
        return gid;
    }

    /**
     * 设置参数标识
     */
    public void setGid(String gid) {
        // Because of the trim, two gids that differ only in outer spaces read back equal once set.
        this.gid = gid == null ? null : gid.trim();
    }

    /**
     * 获取属性标识
     */
    public String getVlKey() {
        return vlKey;
    }

    /**
     * 设置属性标识
     */
    public void setVlKey(String vlKey) {
        this.vlKey = vlKey == null ? null : vlKey.trim();
    }

    /**
     * 获取信息描述
     */
    public String getRemark() {
        return remark;
    }

    /**
     * 设置信息描述
     */
    public void setRemark(String remark) {
        this.remark = remark == null ? null : remark.trim();
    }

    /**
     * 获取默认值
     */
    public String getDefaultvalue() {
        return defaultvalue;
    }

    /**
     * 设置默认值
     */
    public void setDefaultvalue(String defaultvalue) {
        this.defaultvalue = defaultvalue == null ? null : defaultvalue.trim();
    }

    /**
     * 获取最后应用时间
     */
    public String getLastupt() {
        return lastupt;
    }

    /**
     * 设置最后应用时间
     */
    public void setLastupt(String lastupt) {
        // lastupt is kept as a String, not a date, so its format is whatever the caller supplies,
        // minus outer whitespace.
        this.lastupt = lastupt == null ? null : lastupt.trim();
    }

    /**
     * 获取属性值
     */
    public String getValue() {
        return value;
    }

    /**
     * 设置属性值
     */
    public void setValue(String value) {
        // Even the long VALUE text is trimmed, so any surrounding whitespace in a property value
        // is lost on set.
        this.value = value == null ? null : value.trim();
    }

}
