/*
 * Identifies one project authorization by its project id and user id. equals and hashCode both use
 * exactly these two fields, so two instances with the same pair count as the same key in hashed
 * collections.
 */
package com.lorrilio.saas.servo.center.domain.model.guthon;

import com.lorrilio.framework.boot.services.base.dao.batis.model.BaseModel;

import java.util.Objects;

/**
 * 项目授权标识
 */
@SuppressWarnings("serial")
public class GuProjectAuthId extends BaseModel {

	private String projectId;

	private String userId;

	public GuProjectAuthId() {
	}

	/**
	 * The constructor stores values untrimmed while the setters trim. So new GuProjectAuthId(" p1
	 * ", "u") and one built with setProjectId(" p1 ") are not equal.
	 */
	public GuProjectAuthId(String projectId, String userId) {
		this.projectId = projectId;
		this.userId = userId;
	}

	public String getProjectId() {
		return projectId;
	}

	/**
	 * Changing a field after the object is placed in a hash-based collection changes its hash, and
	 * the entry can no longer be found.
	 */
	@Deprecated
	public void setProjectId(String projectId) {
		this.projectId = projectId == null ? null : projectId.trim();
	}

	public String getUserId() {
		return userId;
	}

	@Deprecated
	public void setUserId(String userId) {
		this.userId = userId == null ? null : userId.trim();
	}

	@Override
	public int hashCode() {
		// Objects.hash accepts null fields, so an id with a missing part still hashes consistently
		// with equals.
		return Objects.hash(projectId, userId);
	}

	@Override
	public boolean equals(Object other) {
		if (this == other) return true;
		if (!(other instanceof GuProjectAuthId)) return false;
		GuProjectAuthId o = (GuProjectAuthId) other;
		return Objects.equals(projectId, o.projectId) && Objects.equals(userId, o.userId);
	}
}
