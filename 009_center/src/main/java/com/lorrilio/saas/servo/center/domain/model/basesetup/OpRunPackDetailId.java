/*
 * Value-type composite key of packType, dateVersion and version for a pack run detail record.
 * AbstractOpRunPackDetail holds one as its id and calls these setters whenever its own key fields
 * change, so the two copies stay in step. equals and hashCode both use all three fields, so
 * instances behave as map keys or set members as long as no field is changed after insertion.
 */
package com.lorrilio.saas.servo.center.domain.model.basesetup;

import com.lorrilio.framework.boot.services.base.dao.batis.model.BaseModel;

public class OpRunPackDetailId extends BaseModel {
	/**
     * 安装包类型(AgentInstallFileType)
     */
    private Integer packType;

    public Integer getPackType() {
        return packType;
    }

    /**
     * Sets the value for packType
     */
    @Deprecated
    public void setPackType(Integer packType) {
        this.packType = packType;
    }
    /**
     * 上传版本号(时间戳)
     */
    private Long dateVersion;

    public Long getDateVersion() {
        return dateVersion;
    }

    /**
     * Sets the value for dateVersion
     */
    @Deprecated
    public void setDateVersion(Long dateVersion) {
        this.dateVersion = dateVersion;
    }
    /**
     * 版本号
     */
    private String version;

    public String getVersion() {
        return version;
    }

    /**
     * Sets the value for version
     */
    @Deprecated
    public void setVersion(String version) {
        // Trims surrounding whitespace, so " 2.1 " is stored as "2.1"; the all-fields constructor
        // stores the string unchanged, so keys built the two ways compare equal only when no
        // whitespace surrounds the version.
        this.version = version == null ? null : version.trim();
    }

    public OpRunPackDetailId() {
    }

    /**
     * Sets all property values
     */
    public OpRunPackDetailId(Integer packType,
                            Long dateVersion,
                            String version
                            ) {
        this.packType = packType;
        this.dateVersion = dateVersion;
        this.version = version;
    }

    /**
     * HashCode
     */
    @Override
    public int hashCode() {
        // Starts at 17 and folds in each field by multiplying by 37, with a null field adding 0;
        // an all-null key steps through 629 and 23273 to end at 861101.
        int result = 17;
        result = 37 * result + ((getPackType() == null) ? 0 : getPackType().hashCode());
        result = 37 * result + ((getDateVersion() == null) ? 0 : getDateVersion().hashCode());
        result = 37 * result + ((getVersion() == null) ? 0 : getVersion().hashCode());
        return result;
    }

    /**
     * Compare with other object
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (null == other) {
            return false;
        }
        if (!(other instanceof OpRunPackDetailId)) {
            return false;
        }
        OpRunPackDetailId castOther = (OpRunPackDetailId) other;
        //check property: packType
        if (!this.isEqual(this.getPackType(), castOther.getPackType())) {
            return false;
        }
        //check property: dateVersion
        if (!this.isEqual(this.getDateVersion(), castOther.getDateVersion())) {
            return false;
        }
        //check property: version
        if (!this.isEqual(this.getVersion(), castOther.getVersion())) {
            return false;
        }
        return true;
    }

    /**
     * Null-tolerant comparison: two nulls are equal, a single null is unequal to anything, and
     * otherwise the first value's own equals decides.
     */
    private boolean isEqual(Object first, Object second) {
        if (first == second) {
            return true;
        }
        else if ((first != null) && (second != null)) {
            if (first.equals(second)) {
                return true;
            }
            else return false;
        }
        else {
        	return false;
        }
    }
}
