/*
 * Form-side carrier for one gd_value record, extending BaseVo with the same eight properties as
 * AbstractGdValue, keyed by a Long pkid. The getters and setters here store and return values
 * exactly as given, with no null check, trimming or length check. A string only gets trimmed once
 * it passes through an AbstractGdValue setter.
 */
package com.lorrilio.faas.open.base.domain.model.basesetup.form.base;

import com.lorrilio.framework.boot.forms.form.BaseVo;

/**
 * <p> 功能：参数标识：gd_value 公共属性类
 */
public abstract class BaseGdValueVo extends BaseVo {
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

    public Long getPkid() {
        return pkid;
    }

    /**
     * pkid is a boxed Long, so it may be null and callers unboxing it must guard against that.
     */
    public void setPkid(Long pkid) {
        this.pkid = pkid;
    }

    public String getDataSourceId() {
        return dataSourceId;
    }

    public void setDataSourceId(String dataSourceId) {
        this.dataSourceId = dataSourceId;
    }

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public String getVlKey() {
        return vlKey;
    }

    public void setVlKey(String vlKey) {
        this.vlKey = vlKey;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getDefaultvalue() {
        return defaultvalue;
    }

    public void setDefaultvalue(String defaultvalue) {
        this.defaultvalue = defaultvalue;
    }

    /**
     * lastupt is held as a String, so no date parsing or format check happens here.
     */
    public String getLastupt() {
        return lastupt;
    }

    public void setLastupt(String lastupt) {
        this.lastupt = lastupt;
    }

    public String getValue() {
        return value;
    }

    /**
     * value is kept untrimmed and unchecked, even though GdValueColumn gives VALUE a 65535 length
     * figure.
     */
    public void setValue(String value) {
        this.value = value;
    }
}
