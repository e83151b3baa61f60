/*
 * Mapped base for SV_CONFIG rows: a key, a value and a remark. Each setter trims its string and
 * passes null through, so stored values never keep leading or trailing whitespace.
 */
package com.lorrilio.saas.servo.center.domain.model.basesetup.hbm;

import com.lorrilio.framework.boot.services.base.dao.batis.model.BaseModel;

/**
 * SV_CONFIG 表的实体基类
 */
@SuppressWarnings("serial")
public abstract class AbstractSvConfig extends BaseModel {

	/**
	 * 主键
	 */
	private String keyId;

	/**
	 * 值
	 */
	private String value;

	/**
	 * 备注(也用作行锁标记)
	 */
	private String remark;
	public String getKeyId() {
		return keyId;
	}

	public void setKeyId(String keyId) {
		// A key of " a " is stored as "a", so lookups must use the trimmed form.
		this.keyId = keyId == null ? null : keyId.trim();
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value == null ? null : value.trim();
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark == null ? null : remark.trim();
	}
}
