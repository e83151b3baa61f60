/*
 * Spring controller for a project's environments: listing, saving, removing and reordering. Every
 * handler passes its request values, and for changes the current user id, to ProjectEnvService.
 * Successes return mobileAjaxReturn. In the three changing handlers, a BaseException becomes an
 * error result with its message, and other exceptions are logged and returned the same way.
 */
package com.lorrilio.saas.servo.center.admin.guthon.evns.action;

import com.lorrilio.faas.open.base.common.action.BaseOpenAction;
import com.lorrilio.faas.open.base.common.auth.RequestAuth;
import com.lorrilio.faas.open.base.common.auth.bean.Auth;
import com.lorrilio.framework.boot.utils.exception.BaseException;
import com.lorrilio.framework.boot.utils.utils.StringUtil;
import com.lorrilio.saas.servo.center.admin.guthon.evns.service.ProjectEnvService;
import com.lorrilio.saas.servo.center.admin.index.regist.RegistUtil;
import com.lorrilio.saas.servo.center.apps.common.comps.BillNoComps;
import com.lorrilio.saas.servo.center.domain.model.guthon.GuProjectEnv;
import com.lorrilio.saas.servo.center.domain.model.guthon.form.GuProjectEnvVo;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
@RequestMapping("/servo/admin/guthon/project/envs/*")
@RequestAuth(Auth.USER10)
public class ProjectEnvAction extends BaseOpenAction {
	@Autowired
	private ProjectEnvService projectEnvService;
	@Autowired
	private BillNoComps billNoComps;

	@RequestMapping("list.htm")
	public String list() {
		// projectId goes to the service unchecked, and listing has no exception handling.
		String projectId = getParameter("projectId");
		List<GuProjectEnv> list = projectEnvService.getProjectEnvs(projectId);
		setBean("list", list);
		return mobileAjaxReturn();
	}

	@RequestMapping("saveEnvInfo.htm")
	public String saveEnvInfo() {
		// The form is read outside the try block, so a failure here is not turned into an error
		// result.
		GuProjectEnvVo form = getForm(GuProjectEnvVo.class);
		try {
			// This check runs before any new id is allocated, so a failure consumes no envId.
			RegistUtil.checkNormal();
			// A blank envId marks a new environment: isNew is set to 1 and an id comes from
			// billNoComps, while an existing id passes through unchanged.
			if (StringUtil.isNull(form.getEnvId())) {
				form.setIsNew(1);
				form.setEnvId(billNoComps.getEvnId());
			}
			String userId = getUserId();
			GuProjectEnv bean = projectEnvService.saveEnvInfo(userId, form);
			setBean("bean", bean);
			return mobileAjaxReturn();
		} catch (BaseException e) {
			return errAjaxResult(e.getMessage());
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return errAjaxResult(e.getMessage());
		}
	}

	@RequestMapping("removeEnvInfo.htm")
	public String removeEnvInfo() {
		String envId = getParameter("envId");
		try {
			// checkInput receives the message shown when no environment was chosen.
			StringUtil.checkInput(envId, "请选择需要删除的环境");
			String userId = getUserId();
			projectEnvService.removeEnvInfo(userId, envId);
			return mobileAjaxReturn();
		} catch (BaseException e) {
			return errAjaxResult(e.getMessage());
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return errAjaxResult(e.getMessage());
		}
	}

	@RequestMapping("move.htm")
	public String move() {
		String envId = getParameter("envId");
		// Neither envId nor type is checked here; their meaning is left to moveEnvOrder.
		String t = getParameter("type");
		try {
			String userId = getUserId();
			projectEnvService.moveEnvOrder(userId, envId, t);
			return mobileAjaxReturn();
		} catch (BaseException e) {
			return errAjaxResult(e.getMessage());
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return errAjaxResult(e.getMessage());
		}
	}
}
