/*
 * Implements the project service on top of GuthonProjectDao, adding input checks and permission
 * checks before writes. Membership changes and project deletion first ask the DAO for an admin
 * count and throw BaseException when it is 0, while reading a project's users returns an empty
 * list instead. Creating a project also creates an admin grant for the form's addUserId. Deleting
 * a project also removes its upgrade pack records and their stored files.
 */
package com.lorrilio.saas.servo.center.admin.guthon.projects.service.impl;

import com.lorrilio.framework.boot.services.base.dao.EntityDao;
import com.lorrilio.framework.boot.services.base.service.BaseService;
import com.lorrilio.framework.boot.utils.exception.BaseException;
import com.lorrilio.framework.boot.utils.utils.StringUtil;
import com.lorrilio.framework.boot.utils.utils.beans.BeanUtil;
import com.lorrilio.saas.servo.center.admin.guthon.packs.dao.UpgradePackFileDao;
import com.lorrilio.saas.servo.center.admin.guthon.projects.dao.GuthonProjectDao;
import com.lorrilio.saas.servo.center.admin.guthon.projects.service.GuthonProjectService;
import com.lorrilio.saas.servo.center.admin.init.bean.InitDataForm;
import com.lorrilio.saas.servo.center.domain.model.guthon.GuProject;
import com.lorrilio.saas.servo.center.domain.model.guthon.GuProjectAuth;
import com.lorrilio.saas.servo.center.domain.model.guthon.GuProjectAuthId;
import com.lorrilio.saas.servo.center.domain.model.guthon.GuUpgradePackFile;
import com.lorrilio.saas.servo.center.domain.model.guthon.form.GuProjectVo;
import com.lorrilio.saas.servo.center.domain.model.login.SvUsers;
import com.lorrilio.servo.base.comon.utils.GdFilePath;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("guthonProjectService")
public class GuthonProjectServiceImpl extends BaseService implements
		GuthonProjectService {

	@Autowired
	private GuthonProjectDao guthonProjectDao;
	@Autowired
	private UpgradePackFileDao upgradePackFileDao;

	@Override
	protected EntityDao getEntityDao() {
		return guthonProjectDao;
	}

	@Override
	public GuProject saveProject(String userId,GuProjectVo form) {
		
		StringUtil.checkInput(form.getProjectName(), "请填写项目名称");
		
		// isNew equal to 1 inserts a new project; any other value edits the existing project named
		// by projectId.
		if(1==form.getIsNew()) {
			GuProject bean = copyProperties(GuProject.class,	form);
			bean.setAddTime(getDate());
			save(bean);
			
			GuProjectAuth auth = new GuProjectAuth();
			// The creator's grant is keyed by the form's projectId and addUserId, and it gets
			// authType 30 with isCanGrant 1.
			auth.setId(new GuProjectAuthId(form.getProjectId(), form.getAddUserId()));
			// 30: project admin
			auth.setAuthType(30);
			auth.setIsCanGrant(1);
			auth.setGroupName(form.getGroupName());
			save(auth);
			
			
			return bean;
		}else {
			// On the edit path, the project name is written before the caller's grant row is
			// looked up. The group name is stored on that grant row, so each user's grouping of a
			// project is kept separately.
			GuProject bean = getProject(form.getProjectId());
			if(null==bean) {
				BaseException.throwException("项目[{}]不存在",form.getProjectId());
			}
			bean.setProjectName(form.getProjectName());
			update(bean);
			
			GuProjectAuth auth = this.getProjectAuth(userId, form.getProjectId());
			
			if(null==auth) {
				BaseException.throwException("您没有权限修改当前项目信息");
			}
			auth.setGroupName(form.getGroupName());
			update(auth);
			
			return bean;
		}
		
	}

	@Override
	public void initDefaultProject(InitDataForm form) {
		GuProjectVo proform = new GuProjectVo();
		// Creates a project with the fixed id "DEFAULT", named after the unit, with the init user
		// as its admin.
		proform.setIsNew(1);
		proform.setProjectName(form.getUnitName());
		proform.setAddUserId(form.getUserId());
		proform.setProjectId("DEFAULT");
		this.saveProject(form.getUserId(), proform);
		
	}
	
	@Override
	public GuProject getProject(String projectId) {
		return guthonProjectDao.getProject(projectId);
	}

	@Override
	public void removeProject(String userId,String projectId) {
		
		// Environments are checked before permission, so a project that still has environments is
		// refused for every caller.
		int c = guthonProjectDao.getEnvCount(projectId);
		
		if(c>0) {
			BaseException.throwException("当前项目下还有运行环境，不允许删除");
		}
		
		boolean b = this.isHaveProjectAdminAuth(userId, projectId);
		
		if(!b) {
			BaseException.throwException("您没有权限删除当前项目");
		}
		
		// Database rows are removed first. Then each pack record is deleted, and its file under
		// GdFilePath.getFilePath() is removed only when isDelete is not 1 and the file exists.
		guthonProjectDao.removeProject(projectId);
		List<GuUpgradePackFile> packs = upgradePackFileDao.getProjectPackFiles(projectId);
		for(GuUpgradePackFile pack:packs) {
			this.delete(pack);
			if(1==pack.getIsDelete()) {
				continue;
			}
			String file = GdFilePath.getFilePath();
			file+=pack.getSavePath();
			File f = new File(file);
			if(f.exists()) {
				f.delete();
			}
		}
		
		
	}
	



	@Override
	public GuProjectAuth getProjectAuth(String userId, String projectId) {
		return guthonProjectDao.getProjectAuth(userId, projectId);
	}

	@Override
	public List<GuProject> findPage(String userId) {
		return guthonProjectDao.findPage(userId);
	}

	@Override
	public List<GuProjectAuth> getGroupedProjects(String userId) {
		return guthonProjectDao.getGroupedProjects(userId);
	}

	@Override
	public void updateProjectGroup(String userId, String projectId,
			String groupName) {
		guthonProjectDao.updateProjectGroup(userId, projectId,groupName);
		
	}
	
	@Override
	public List<SvUsers> getProjectUsers(String userId, String projectId) {
		
		// A caller without access gets an empty list rather than an exception.
		int c = guthonProjectDao.isHaveProjectAuth(userId, projectId);
		
		if(c==0) {
			return new ArrayList<SvUsers>();
		}
		
		return guthonProjectDao.getProjectUsers(projectId);
	}

	@Override
	public void saveProjectUsers(String userId,String projectId, String userIds,int authType) {
		
		int c = guthonProjectDao.isHaveProjectAdminAuth(userId, projectId);
		
		if(c==0) {
			BaseException.throwException("您没有权限添加项目用户");
		}
		
		// An empty id list is rejected before any grant is written.
		List<String> uids = StringUtil.strToList(userIds);
		
		if(uids.isEmpty()) {
			BaseException.throwException("请选择用户");
		}
		
		List<GuProjectAuth> users = getProjectUsers(projectId);
		
		// Existing grants are indexed by userId, and any uid found in that map is skipped rather
		// than inserted again.
		Map<String,GuProjectAuth> maps = BeanUtil.list2map(users, "userId");
		
		for(String uid:uids) {
			if(maps.containsKey(uid)) {
				continue;
			}
			
			GuProjectAuth bean = new GuProjectAuth();
			
			bean.setId(new GuProjectAuthId(projectId, uid));
			// isCanGrant follows authType: 30 gives 1, and any other value gives 0.
			bean.setAuthType(authType);
			bean.setIsCanGrant(authType==30?1:0);
			
			this.save(bean);
			this.guthonProjectDao.flush();
			
		}
		
	}

	@Override
	public List<GuProjectAuth> getProjectUsers(String projectId) {
		
		return guthonProjectDao.getProjectUsersFromId(projectId);
	}

	@Override
	public void removeProjectUser(String cuserId,String projectId, String userId) {
		
		int c = guthonProjectDao.isHaveProjectAdminAuth(cuserId, projectId);
		
		if(c==0) {
			BaseException.throwException("您没有权限删除项目用户");
		}
		
		// This runs after the admin check, so a non-admin caller gets the permission error first.
		if(StringUtil.equals(cuserId, userId)) {
			BaseException.throwException("自己不能删除自己");
		}
		
		guthonProjectDao.removeProjectUser(projectId, userId);
		
	}

	@Override
	public void batchRemoveProjectUser(String userId, String userIds,
			String projectId) {
		
		int c = guthonProjectDao.isHaveProjectAdminAuth(userId, projectId);
		
		if(c==0) {
			BaseException.throwException("您没有权限删除项目用户");
		}
		
		List<String> uids = StringUtil.strToList(userIds);
		
		// The caller's own id is dropped from the list. If no other id remains, the call fails
		// with the same message used when removing oneself.
		uids.remove(userId);
		
		if(uids.isEmpty()) {
			BaseException.throwException("自己不能删除自己");
		}
		
		guthonProjectDao.removeProjectUser(projectId, uids);
		
	}

	@Override
	public boolean isHaveProjectAdminAuth(String userId, String projectId) {
		
		// Any positive count means true, including the 1 the DAO returns when sys type is 0.
		int c = guthonProjectDao.isHaveProjectAdminAuth(userId, projectId);
		
		return c>0;
	}
	
	@Override
	public boolean isHaveProjectAuth(String userId, String projectId) {
		
		int c = guthonProjectDao.isHaveProjectAuth(userId, projectId);
		
		return c>0;
	}

}
