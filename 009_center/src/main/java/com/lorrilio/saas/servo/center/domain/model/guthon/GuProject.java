/*
 * Model of a GU_PROJECT row with id, name, the id of the adding user and add time. It also carries
 * a groupName which, per its comment, comes from GuProjectAuth and is not stored. Setters of the
 * stored String fields trim their argument and pass null through.
 */
package com.lorrilio.saas.servo.center.domain.model.guthon;

import com.lorrilio.framework.boot.services.base.dao.batis.model.BaseModel;

import java.util.Date;

/**
 * 项目(GU_PROJECT)
 */
@SuppressWarnings("serial")
public class GuProject extends BaseModel {

	/**
	 * Project identifier, trimmed on set.
	 */
	private String projectId;

	private String projectName;

	private String addUserId;

	/**
	 * Stored as given.
	 */
	private Date addTime;

	/**
	 * 当前用户给项目起的分组名, 取自 GuProjectAuth, 不存库
	 */
	private String groupName;

	public String getProjectId() {
		return projectId;
	}

	public void setProjectId(String projectId) {
		this.projectId = projectId == null ? null : projectId.trim();
	}

	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName == null ? null : projectName.trim();
	}

	public String getAddUserId() {
		return addUserId;
	}

	public void setAddUserId(String addUserId) {
		this.addUserId = addUserId == null ? null : addUserId.trim();
	}

	public Date getAddTime() {
		return addTime;
	}

	public void setAddTime(Date addTime) {
		this.addTime = addTime;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		// Unlike the stored String fields, this value is not trimmed and keeps its whitespace.
		this.groupName = groupName;
	}
}
