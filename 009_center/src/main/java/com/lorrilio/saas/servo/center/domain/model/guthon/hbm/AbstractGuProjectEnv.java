/*
 * Base entity for a project environment row keyed by envId, tying it to a projectId with a name,
 * type, order number, namespace, an extra space value, remark and add time. Every String setter
 * passes null through and otherwise trims, so stored strings carry no leading or trailing
 * whitespace and a blank input is kept as an empty string rather than null; Integer and Date
 * values are stored as given.
 */
package com.lorrilio.saas.servo.center.domain.model.guthon.hbm;

import com.lorrilio.framework.boot.services.base.dao.batis.model.BaseModel;

import java.util.Date;

/**
 * GU_PROJECT_ENV 表的实体基类
 */
@SuppressWarnings("serial")
public abstract class AbstractGuProjectEnv extends BaseModel {

	/**
	 * 环境ID, 主键
	 */
	private String envId;
	private String envName;
	private Integer envType;
	private String projectId;
	private Date addTime;
	private Integer orderNo;
	private String namespace;
	private String remark;
	private String otherSpace;
	public String getEnvId() {
		return envId;
	}

	public void setEnvId(String envId) {
		// Because of the trim, setEnvId(" e1 ") stores "e1", the same key as setEnvId("e1").
		this.envId = envId == null ? null : envId.trim();
	}

	public String getEnvName() {
		return envName;
	}

	public void setEnvName(String envName) {
		this.envName = envName == null ? null : envName.trim();
	}

	public Integer getEnvType() {
		return envType;
	}

	public void setEnvType(Integer envType) {
		this.envType = envType;
	}

	public String getProjectId() {
		return projectId;
	}

	public void setProjectId(String projectId) {
		this.projectId = projectId == null ? null : projectId.trim();
	}

	public Date getAddTime() {
		return addTime;
	}

	public void setAddTime(Date addTime) {
		this.addTime = addTime;
	}

	public Integer getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(Integer orderNo) {
		this.orderNo = orderNo;
	}

	public String getNamespace() {
		return namespace;
	}

	public void setNamespace(String namespace) {
		this.namespace = namespace == null ? null : namespace.trim();
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark == null ? null : remark.trim();
	}

	public String getOtherSpace() {
		return otherSpace;
	}

	public void setOtherSpace(String otherSpace) {
		this.otherSpace = otherSpace == null ? null : otherSpace.trim();
	}
}
