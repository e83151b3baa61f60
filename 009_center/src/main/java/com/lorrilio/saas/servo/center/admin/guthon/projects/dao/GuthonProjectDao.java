/*
 * Hibernate data access for projects and for the grant rows that link users to them, each grant
 * keyed by a composite id of project and user. Listing and permission checks branch on
 * RegistUtil.getSysType(): at zero, every project is listed and every check passes; otherwise
 * results are limited to the user's grant rows. Deleting a project removes its grant rows before
 * the project row, and removing users deletes only their grant rows.
 */
package com.lorrilio.saas.servo.center.admin.guthon.projects.dao;

import com.lorrilio.framework.boot.services.base.dao.hibernate.dao.BaseHibernateDao;

import com.lorrilio.saas.servo.center.admin.index.regist.RegistUtil;
import com.lorrilio.saas.servo.center.domain.model.guthon.GuProject;
import com.lorrilio.saas.servo.center.domain.model.guthon.GuProjectAuth;
import com.lorrilio.saas.servo.center.domain.model.login.SvUsers;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class GuthonProjectDao extends BaseHibernateDao {

	
	/**
	 * With a positive sys type, returns only projects the user holds a grant row for; otherwise
	 * returns all projects. Both are sorted by name descending.
	 */
	public List<GuProject> findPage(String userId) {
		
		if(RegistUtil.getSysType()>0) {
			String hql = "from GuProject where projectId in (select id.projectId from GuProjectAuth where id.userId=?) ";
			hql += " order by projectName desc ";
			return list(hql, userId);
		}else {
			return list("from GuProject order by projectName desc");
		}
	}
	
	
	public GuProject getProject(String projectId) {
		String hql = "from GuProject where projectId=?";
		return uniqueHQLResult(hql,projectId);
	}
	
	public GuProjectAuth getProjectAuth(String userId,String projectId) {
		String hql = "from GuProjectAuth where id.userId = ? and id.projectId = ?";
		return uniqueHQLResult(hql, userId,projectId);
	}

	public void removeProject(String projectId) {
		
		// Grant rows are deleted first so none is left pointing at a project row that is already
		// gone.
		String hql = "delete from GuProjectAuth where id.projectId = ?";
		this.execHQLUpdate(hql, projectId);
		
		hql = "delete from GuProject where projectId=?";
		this.execHQLUpdate(hql, projectId);
	}

	public List<GuProjectAuth> getGroupedProjects(String userId) {
		
		// Only grant rows the user has given a group name count as grouped.
		String hql = "from GuProjectAuth where id.userId=? and groupName is not null";
		
		return this.list(hql, userId);
	}

	public void updateProjectGroup(String userId, String projectId,
			String groupName) {
		String hql = "update GuProjectAuth set groupName=? where id.userId=? and id.projectId=?";
		
		this.execHQLUpdate(hql, groupName,userId,projectId);
	}

	/**
	 * Returns a count of matching grant rows, so 0 means no access and any positive value means
	 * access. Sys type 0 returns 1 without running a query.
	 */
	public int isHaveProjectAuth(String userId, String projectId) {
		
		if(0==RegistUtil.getSysType()) {
			return 1;
		}
		
		String hql = "select count(*) from GuProjectAuth where id.userId=? and id.projectId=?";
		
		return this.getCountInteger(this.uniqueHQLResult(hql, userId,projectId));
	}
	
	public int isHaveProjectAdminAuth(String userId, String projectId) {
		
		if(0==RegistUtil.getSysType()) {
			return 1;
		}
		
		// Same as the check above, but it counts only grants with authType 30, the project admin
		// value written when a project is created.
		String hql = "select count(*) from GuProjectAuth where id.userId=? and id.projectId=? and authType = 30";
		
		return this.getCountInteger(this.uniqueHQLResult(hql, userId,projectId));
	}

	public List<SvUsers> getProjectUsers(String projectId) {
		// A constructor expression joins each user to their grant row and carries the grant's
		// authType onto the returned SvUsers.
		String hql = "select new SvUsers(a.userId,a.userName,b.authType) from SvUsers a,GuProjectAuth b where a.userId = b.id.userId and b.id.projectId=? order by a.userId desc";
		return list(hql,projectId);
	}
	public List<GuProjectAuth> getProjectUsersFromId(String projectId) {
		String hql = "from GuProjectAuth where id.projectId=?";
		return list(hql,projectId);
	}

	public void removeProjectUser(String projectId, String userId) {
		
		String hql = "delete from GuProjectAuth where id.userId=? and id.projectId=?";
		
		this.execHQLUpdate(hql, userId,projectId);
		
	}

	/**
	 * Builds one placeholder per uid so every value stays a bound parameter; for uids a and b the
	 * query ends "in (?,?)" with params [projectId, a, b].
	 */
	public void removeProjectUser(String projectId, List<String> uids) {
		
		String hql = "delete from GuProjectAuth where id.projectId=?";
		
		List<Object> params = new ArrayList<Object>();
		params.add(projectId);
		StringBuilder marks = new StringBuilder();
		for(String uid:uids) {
			if(marks.length()>0) {
				marks.append(",");
			}
			marks.append("?");
			params.add(uid);
		}
		
		hql+=" and id.userId in ("+marks+")";
		
		this.execHQLUpdate(hql, params.toArray());
		
	}


	/**
	 * Counts the project's environment rows; the service refuses deletion while this is above
	 * zero.
	 */
	public int getEnvCount(String projectId) {
		String hql = "select count(*) from GuProjectEnv where projectId=?";
		
		return this.getCountInteger(this.uniqueHQLResult(hql, projectId));
	}


}
