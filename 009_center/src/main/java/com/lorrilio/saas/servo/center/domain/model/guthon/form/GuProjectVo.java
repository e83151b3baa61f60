/*
 * Form object that carries a project's id, name, the id of the user adding it and a group name.
 * isNew is a primitive int, so a request that omits it reads as 0, never null, and only 1 carries
 * the meaning noted on the field; the setters store every value untrimmed and unchecked.
 */
package com.lorrilio.saas.servo.center.domain.model.guthon.form;

import com.lorrilio.framework.boot.forms.form.BaseVo;

/**
 * 项目表单
 */
public class GuProjectVo extends BaseVo {

	private String projectId;
	private String projectName;
	private String addUserId;
	private String groupName;
	// 1:新增
	private int isNew;

	public String getProjectId() {
		return projectId;
	}

	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}

	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public String getAddUserId() {
		return addUserId;
	}

	public void setAddUserId(String addUserId) {
		this.addUserId = addUserId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public int getIsNew() {
		return isNew;
	}

	public void setIsNew(int isNew) {
		this.isNew = isNew;
	}
}
