/*
 * Composite key for an op_run_pack_versions row, pairing a pack type with a version string. equals
 * compares both parts with a null-tolerant helper, and hashCode folds the same two parts. Equal
 * keys therefore always hash alike, and instances work as map keys or set members. Both setters
 * are @Deprecated, which leaves the two-argument constructor as the non-deprecated way to fill the
 * key.
 */
package com.lorrilio.faas.open.base.domain.model.runpack;

import com.lorrilio.framework.boot.services.base.dao.batis.model.BaseModel;

/**
 * <p> 功能：关联框架类包管理：op_run_pack_versions 对应类
 */
public class OpRunPackVersionsId extends BaseModel {
    private Integer packType;

    private String version;

    /**
     * 获取类包类型
     */
    public Integer getPackType() {
        return packType;
    }

    /**
     * 设置类包类型
     */
    @Deprecated
    public void setPackType(Integer packType) {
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
    @Deprecated
    public void setVersion(String version) {
        this.version = version == null ? null : version.trim();
    }

    public OpRunPackVersionsId() {
        super();
    }

    public OpRunPackVersionsId(Integer packType, String version) {
        this.packType = packType;
        // Unlike setVersion, the constructor does not trim. new OpRunPackVersionsId(1, "2.0 ") is
        // not equal to a key whose version was set through setVersion("2.0 ").
        this.version = version;
    }

    @Override
    public int hashCode() {
        // Example: with both parts null the result is 37 * (37 * 17 + 0) + 0 = 23273.
        final int prime = 37;
        int result = 17;
        result = prime * result + ((getPackType() == null) ? 0 : getPackType().hashCode());
        result = prime * result + ((getVersion() == null) ? 0 : getVersion().hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (null == obj)
            return false;
        // instanceof is also false for null, so the earlier null check only returns sooner.
        if (!(obj instanceof OpRunPackVersionsId))
            return false;
        OpRunPackVersionsId other = (OpRunPackVersionsId) obj;
        if (!isEqual(getPackType(), other.getPackType())) {
            return false;
        }
        if (!isEqual(getVersion(), other.getVersion())) {
            return false;
        }
        return true;
    }


    /**
     * Returns true when both are the same reference, including both null; otherwise only when both
     * are non-null and a.equals(b).
     */
    private boolean isEqual(Object a, Object b) {
        if (a == b) {
            return true;
        } else if ((a != null) && (b != null) && a.equals(b)) {
            return true;
        }
        return false;
    }
}
