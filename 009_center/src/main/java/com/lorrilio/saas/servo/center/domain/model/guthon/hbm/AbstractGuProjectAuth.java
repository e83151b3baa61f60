/*
 * Base entity for project authorization rows keyed by a composite project-and-user id, with a
 * permission type, a grant flag and a group name that is trimmed on set.
 */
package com.lorrilio.saas.servo.center.domain.model.guthon.hbm;

import com.lorrilio.framework.boot.services.base.dao.batis.model.BaseModel;
import com.lorrilio.saas.servo.center.domain.model.guthon.GuProjectAuthId;

/**
 * GU_PROJECT_AUTH 表的实体基类
 */
@SuppressWarnings("serial")
public abstract class AbstractGuProjectAuth extends BaseModel {

	/**
	 * 联合主键, projectId, userId 与之同步
	 */
	private GuProjectAuthId id;
	private String projectId;
	private String userId;

	/**
	 * 权限 30管理 10用户
	 */
	private Integer authType;
	private Integer isCanGrant;

	/**
	 * 用户自己的项目分组
	 */
	private String groupName;
	public GuProjectAuthId getId() {
		return id;
	}

	public void setId(GuProjectAuthId id) {
		this.id = id;
		// setId keeps the passed object itself, so a later setProjectId or setUserId writes into
		// that same object; a null id clears both copied fields.
		this.projectId = null == id ? null : id.getProjectId();
		this.userId = null == id ? null : id.getUserId();
	}

	public String getProjectId() {
		return projectId;
	}

	public void setProjectId(String projectId) {
		this.projectId = projectId;
		// Creating the id on first use lets the two parts be set in either order, and both setters
		// then write into the one id object.
		if (null == this.id) {
			this.id = new GuProjectAuthId();
		}
		this.id.setProjectId(projectId);
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
		if (null == this.id) {
			this.id = new GuProjectAuthId();
		}
		this.id.setUserId(userId);
	}

	public Integer getAuthType() {
		return authType;
	}

	public void setAuthType(Integer authType) {
		this.authType = authType;
	}

	public Integer getIsCanGrant() {
		return isCanGrant;
	}

	public void setIsCanGrant(Integer isCanGrant) {
		this.isCanGrant = isCanGrant;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName == null ? null : groupName.trim();
	}
}
