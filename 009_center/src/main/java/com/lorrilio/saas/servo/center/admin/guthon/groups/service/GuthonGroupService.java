/*
 * Contract for project service groups: listing and reading groups and their systems, adding a
 * service from a stored or supplied pack, editing group settings and removing a system.
 */
package com.lorrilio.saas.servo.center.admin.guthon.groups.service;

import com.lorrilio.saas.servo.center.domain.model.guthon.GuSystemGroup;
import com.lorrilio.saas.servo.center.domain.model.guthon.GuSystemInstall;
import com.lorrilio.saas.servo.center.domain.model.guthon.GuSystemList;
import com.lorrilio.saas.servo.center.domain.model.guthon.GuUpgradePackFile;
import com.lorrilio.saas.servo.center.domain.model.guthon.form.GuSystemGroupVo;

import java.util.List;

public interface GuthonGroupService {

	List<GuSystemGroup> loadGroups(String userId, String projectId, String envId);

	List<GuSystemList> getGroupSystems(List<String> groupIds);

	GuSystemGroup getGroupInfo(String groupId);

	List<GuSystemGroup> getProjectGroups(String projectId);

	/**
	 * In the shown implementation, a null clientIp registers only the group and system entry and
	 * returns null.
	 */
	GuSystemInstall addServiceToGroup(String userId, String envId, String packId, String clientIp, String installPath);

	GuSystemInstall addRemoteServiceToGroup(String userId, String envId, GuUpgradePackFile pack, String clientIp,
			String installPath);

	/**
	 * The implementation overwrites every group setting from the form but leaves masterSystemId
	 * unchanged.
	 */
	GuSystemGroup updateGroupConfig(String userId, GuSystemGroupVo form);

	void updateGroupConfigField(String userId, String groupId, String ik, String iv);

	/**
	 * In the implementation, an unknown sysGroupId returns without any effect.
	 */
	void removeSystemInfo(String userId, String sysGroupId);

	GuSystemList getGroupSystem(String sysGroupId);
	

}
