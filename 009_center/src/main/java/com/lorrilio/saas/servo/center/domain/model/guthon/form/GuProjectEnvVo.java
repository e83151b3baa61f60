/*
 * Form for creating or editing a project environment, holding its id, name, type, project id,
 * remark, namespace and an isNew marker. Setters store values as given, without trimming.
 */
package com.lorrilio.saas.servo.center.domain.model.guthon.form;

import com.lorrilio.framework.boot.forms.form.BaseVo;

/**
 * 项目环境表单
 */
public class GuProjectEnvVo extends BaseVo {

	private String envId;
	private String envName;
	/**
	 * An Integer wrapper, so it may be null when the form omits it.
	 */
	private Integer envType;
	private String projectId;
	private String remark;
	/**
	 * Stored as given, untrimmed.
	 */
	private String namespace;
	// 1:新增
	private int isNew;

	public String getEnvId() {
		return envId;
	}

	public void setEnvId(String envId) {
		this.envId = envId;
	}

	public String getEnvName() {
		return envName;
	}

	public void setEnvName(String envName) {
		this.envName = envName;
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
		this.projectId = projectId;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getNamespace() {
		return namespace;
	}

	public void setNamespace(String namespace) {
		this.namespace = namespace;
	}

	/**
	 * A primitive int, so an unset value reads as 0 rather than null. Per the field comment, 1
	 * marks a new entry.
	 */
	public int getIsNew() {
		return isNew;
	}

	public void setIsNew(int isNew) {
		this.isNew = isNew;
	}
}
