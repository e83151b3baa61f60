/*
 * Declares project management: listing, creating and editing projects, managing which users hold
 * grants on a project, and checking whether a user has plain or admin access to one.
 */
package com.lorrilio.saas.servo.center.admin.guthon.projects.service;

import com.lorrilio.saas.servo.center.admin.init.bean.InitDataForm;
import com.lorrilio.saas.servo.center.domain.model.guthon.GuProject;
import com.lorrilio.saas.servo.center.domain.model.guthon.GuProjectAuth;
import com.lorrilio.saas.servo.center.domain.model.guthon.form.GuProjectVo;
import com.lorrilio.saas.servo.center.domain.model.login.SvUsers;

import java.util.List;

public interface GuthonProjectService {

	public List<GuProject> findPage(String userId);

	public GuProject saveProject(String userId,GuProjectVo form);
	
	public GuProject getProject(String projectId);

	public void removeProject(String userId,String projectId);
	
	public GuProjectAuth getProjectAuth(String userId,String projectId);
	public List<GuProjectAuth> getProjectUsers(String projectId);
	public List<GuProjectAuth> getGroupedProjects(String userId);

	public void updateProjectGroup(String userId, String projectId,
			String groupName);

	public List<SvUsers> getProjectUsers(String userId, String projectId);

	/**
	 * userIds is one string that the implementation splits into ids. authType is stored on each
	 * new grant, and the value 30 also lets that user grant access to others.
	 */
	public void saveProjectUsers(String cuserId, String projectId, String userIds,int authType);

	public void removeProjectUser(String cuserId, String projectId,
			String userId);

	/**
	 * The argument order differs from removeProjectUser: the user id list comes before the project
	 * id.
	 */
	public void batchRemoveProjectUser(String cuserId, String userIds,
			String projectId);

	public boolean isHaveProjectAdminAuth(String userId, String projectId);
	public boolean isHaveProjectAuth(String userId, String projectId);

	public void initDefaultProject(InitDataForm form);

}
