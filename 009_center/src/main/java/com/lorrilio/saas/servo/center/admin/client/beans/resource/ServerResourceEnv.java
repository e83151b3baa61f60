/*
 * Environment level of the resource tree: it sits in ServerResourceProject's envList and owns a
 * list of ServerResourceGroup. groupList is stored as the given reference, with no copy, so a
 * caller that keeps the list can still change it.
 */
package com.lorrilio.saas.servo.center.admin.client.beans.resource;

import java.util.Date;
import java.util.List;

/**
 * 服务器资源：环境
 */
public class ServerResourceEnv {

	private String envId;
	private String envName;
	private Integer envType;
	private Date envAddTime;
	private String envRemark;
	private List<ServerResourceGroup> groupList;

	public void setEnvId(String envId) {
		this.envId = envId;
	}

	public void setEnvName(String envName) {
		this.envName = envName;
	}

	public void setEnvType(Integer envType) {
		this.envType = envType;
	}

	public void setEnvAddTime(Date envAddTime) {
		this.envAddTime = envAddTime;
	}

	public void setEnvRemark(String envRemark) {
		this.envRemark = envRemark;
	}

	public void setGroupList(List<ServerResourceGroup> groupList) {
		this.groupList = groupList;
	}
}
