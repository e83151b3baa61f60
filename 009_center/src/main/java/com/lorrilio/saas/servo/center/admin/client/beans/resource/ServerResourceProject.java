/*
 * Root of the resource tree: a project with who added it and when, and its envList of
 * ServerResourceEnv. Each environment nests groups, each group nests systems, and each system
 * nests installed instances. Only setters are declared.
 */
package com.lorrilio.saas.servo.center.admin.client.beans.resource;

import java.util.Date;
import java.util.List;

/**
 * 服务器资源：项目
 */
public class ServerResourceProject {

	private String projectId;
	private String projectName;
	private String addUserId;
	private String addUserName;
	private Date addTime;
	private List<ServerResourceEnv> envList;

	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public void setAddUserId(String addUserId) {
		this.addUserId = addUserId;
	}

	public void setAddUserName(String addUserName) {
		this.addUserName = addUserName;
	}

	public void setAddTime(Date addTime) {
		this.addTime = addTime;
	}

	public void setEnvList(List<ServerResourceEnv> envList) {
		this.envList = envList;
	}
}
