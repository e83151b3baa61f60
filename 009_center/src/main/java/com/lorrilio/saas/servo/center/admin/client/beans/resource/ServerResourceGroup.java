/*
 * Group level of the resource tree, between an environment and its systems; sysList keeps the
 * ServerResourceSys list as the reference passed in.
 */
package com.lorrilio.saas.servo.center.admin.client.beans.resource;

import java.util.List;

/**
 * 服务器资源：分组
 */
public class ServerResourceGroup {

	private String groupId;
	private String groupName;
	private String groupRemark;
	private List<ServerResourceSys> sysList;

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public void setGroupRemark(String groupRemark) {
		this.groupRemark = groupRemark;
	}

	public void setSysList(List<ServerResourceSys> sysList) {
		this.sysList = sysList;
	}
}
