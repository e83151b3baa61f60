/*
 * Spring MVC controller for project management. It lists the current user's projects with their
 * group names, saves or deletes a project, changes a project's group, and reads, adds and removes
 * project members. Each handler reads request parameters or a form, takes the current user's id
 * from the base action, and passes the work to GuthonProjectService. Every write handler wraps
 * that call in try/catch: a BaseException's message is returned through errAjaxResult without
 * logging, and any other exception is logged first and then returned the same way. Successful
 * calls answer through mobileAjaxReturn, with results put in by setBean.
 */
package com.lorrilio.saas.servo.center.admin.guthon.projects.action;

import com.lorrilio.faas.open.base.common.action.BaseOpenAction;
import com.lorrilio.faas.open.base.common.auth.RequestAuth;
import com.lorrilio.faas.open.base.common.auth.bean.Auth;
import com.lorrilio.framework.boot.utils.exception.BaseException;
import com.lorrilio.framework.boot.utils.utils.StringUtil;
import com.lorrilio.saas.servo.center.admin.guthon.projects.service.GuthonProjectService;
import com.lorrilio.saas.servo.center.admin.index.regist.RegistUtil;
import com.lorrilio.saas.servo.center.apps.common.comps.BillNoComps;
import com.lorrilio.saas.servo.center.common.user.User;
import com.lorrilio.saas.servo.center.domain.model.guthon.GuProject;
import com.lorrilio.saas.servo.center.domain.model.guthon.GuProjectAuth;
import com.lorrilio.saas.servo.center.domain.model.guthon.form.GuProjectVo;
import com.lorrilio.saas.servo.center.domain.model.login.SvUsers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
@RequestMapping("/servo/admin/guthon/project/*")
@RequestAuth(Auth.USER10)
public class GuthonProjectAction extends BaseOpenAction {

	@Autowired
	private GuthonProjectService guthonProjectService;

	/**
	 * Used only by saveProject to generate the id of a new project.
	 */
	@Autowired
	private BillNoComps billNoComps;

	@RequestMapping("list.htm")
	public String list() {
		User user = (User) getUser();
		List<GuProject> list = guthonProjectService.findPage(user.getUserId());
		
		// With no projects the handler returns at once without setting "list", so the response has
		// no list bean at all.
		if(list.size() == 0) {
			return mobileAjaxReturn();
		}
		
		// Group names come from a separate per-user query and are joined to the projects in memory
		// by projectId.
		List<GuProjectAuth> auths = guthonProjectService.getGroupedProjects(user.getUserId());
		if (auths.size() > 0) {
			// Keyed by projectId; if one project appears twice in auths, the later group name
			// wins.
			Map<String, String> groups = new HashMap<>();
			auths.forEach(item -> {
				groups.put(item.getProjectId(), item.getGroupName());
			});
			list.forEach(item -> {
				// A project with no entry in the map gets null as its groupName.
				item.setGroupName(groups.get(item.getProjectId()));
			});
		}
		setBean("list", list);
		return mobileAjaxReturn();
	}

	/**
	 * 添加或修改项目
	 * 
	 * @return
	 */
	@RequestMapping("saveProject.htm")
	public String saveProject() {
		GuProjectVo form = getForm(GuProjectVo.class);
		try {
			// Runs inside the try, before anything is saved, so an exception here is answered
			// through the catch blocks.
			RegistUtil.checkNormal();
			// An empty projectId marks a new project: an id is generated, isNew is set to 1, and
			// the current user is recorded as the adder; otherwise the form updates the existing
			// project.
			if (StringUtil.isNull(form.getProjectId())) {
				form.setProjectId(billNoComps.getProjectId());
				form.setIsNew(1);
				// 添加者主键
				form.setAddUserId(getUserId());
			}
			GuProject bean = guthonProjectService.saveProject(getUserId(), form);
			// The group name is copied from the form onto the returned bean before it is sent
			// back.
			bean.setGroupName(form.getGroupName());
			setBean("bean", bean);
			return mobileAjaxReturn();
		} catch (BaseException e) {
			return errAjaxResult(e.getMessage());
		} catch (Exception e) {
			log.error(e.getMessage(),e);
			return errAjaxResult(e.getMessage());
		}
	}

	/**
	 * 删除项目
	 * 
	 * @return
	 */
	@RequestMapping("removeProject.htm")
	public String removeProject() {
		String projectId = getParameter("projectId");
		try {
			// Runs inside the try, so a failing check is answered through the catch blocks instead
			// of escaping the handler.
			StringUtil.checkInput(projectId, "请选择需要删除的项目");
			String userId = getUserId();
			guthonProjectService.removeProject(userId, projectId);
			return mobileAjaxReturn();
		} catch (BaseException e) {
			return errAjaxResult(e.getMessage());
		} catch (Exception e) {
			log.error(e.getMessage(),e);
			return errAjaxResult(e.getMessage());
		}
	}

	/**
	 * 修改项目的分组
	 * 
	 * @return
	 */
	@RequestMapping("updateProjectGroup.htm")
	public String updateProjectGroup() {
		String projectId = getParameter("projectId");
		String groupName = getParameter("groupName");
		// A blank group name reaches the service as null, not as an empty string; projectId is not
		// checked in this handler.
		if (StringUtil.isNull(groupName)) {
			groupName = null;
		}
		try {
			String userId = getUserId();
			guthonProjectService.updateProjectGroup(userId, projectId, groupName);
			return mobileAjaxReturn();
		} catch (BaseException e) {
			return errAjaxResult(e.getMessage());
		} catch (Exception e) {
			log.error(e.getMessage(),e);
			return errAjaxResult(e.getMessage());
		}
	}

	/**
	 * 读取项目成员
	 * 
	 * @return
	 */
	@RequestMapping("getProjectUsers.htm")
	public String getProjectUsers() {
		// Has no try/catch or input check, so an exception from the service propagates out of this
		// handler.
		String projectId = getParameter("projectId");
		String userId = getUserId();
		List<SvUsers> list = guthonProjectService.getProjectUsers(userId, projectId);
		setBean("list", list);
		return mobileAjaxReturn();
	}

	/**
	 * 保存项目成员
	 * 
	 * @return
	 */
	@RequestMapping("saveProjectUsers.htm")
	public String saveProjectUsers() {
		String projectId = getParameter("projectId");
		String userIds = getParameter("userIds");
		String authType = getParameter("authType");

		try {
			RegistUtil.checkNormal();
			StringUtil.checkInput(authType, "请选择用户权限类型");
			StringUtil.checkInput(userIds, "请选择用户");
			
			// A non-numeric authType such as "abc" makes parseInt throw NumberFormatException,
			// which the generic catch logs and returns as an error; userIds goes to the service as
			// the raw string.
			int at = Integer.parseInt(authType);
			String userId = getUserId();
			guthonProjectService.saveProjectUsers(userId, projectId, userIds, at);
			return mobileAjaxReturn();
		} catch (BaseException e) {
			return errAjaxResult(e.getMessage());
		} catch (Exception e) {
			log.error(e.getMessage(),e);
			return errAjaxResult(e.getMessage());
		}
	}

	/**
	 * 删除项目用户
	 * 
	 * @return
	 */
	@RequestMapping("removeProjectUser.htm")
	public String removeProjectUser() {
		String projectId = getParameter("projectId");
		String userId = getParameter("userId");

		try {
			// userId here is the member to remove; cuserId below is the logged-in user performing
			// the removal.
			StringUtil.checkInput(userId, "请选择要删除的用户");
			StringUtil.checkInput(projectId, "请选择项目");
			String cuserId = getUserId();
			guthonProjectService.removeProjectUser(cuserId, projectId, userId);
			return mobileAjaxReturn();
		} catch (BaseException e) {
			return errAjaxResult(e.getMessage());
		} catch (Exception e) {
			log.error(e.getMessage(),e);
			return errAjaxResult(e.getMessage());
		}
	}

	/**
	 * 批量删除项目用户
	 * 
	 * @return
	 */
	@RequestMapping("batchRemoveProjectUser.htm")
	public String batchRemoveProjectUser() {
		String projectId = getParameter("projectId");
		String userIds = getParameter("userIds");

		try {
			StringUtil.checkInput(userIds, "请选择要删除的用户");
			StringUtil.checkInput(projectId, "请选择项目");
			String userId = getUserId();
			// Argument order differs from removeProjectUser: userIds comes before projectId here.
			guthonProjectService.batchRemoveProjectUser(userId, userIds, projectId);
			return mobileAjaxReturn();
		} catch (BaseException e) {
			return errAjaxResult(e.getMessage());
		} catch (Exception e) {
			log.error(e.getMessage(),e);
			return errAjaxResult(e.getMessage());
		}
	}

}
