/*
 * Serves the HTTP endpoint that returns the recorded steps of one in-memory deployment task held
 * by GuthonProcessInfo. It reads the task id, refreshes the run time of the newest step, and puts
 * a copy of the list into the base action's ajax response.
 */
package com.lorrilio.saas.servo.center.admin.guthon.task.action;

import com.lorrilio.faas.open.base.common.action.BaseOpenAction;
import com.lorrilio.faas.open.base.common.auth.RequestAuth;
import com.lorrilio.faas.open.base.common.auth.bean.Auth;
import com.lorrilio.saas.servo.center.admin.guthon.task.bean.TaskBean;
import com.lorrilio.saas.servo.center.admin.guthon.task.comps.GuthonProcessInfo;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

/**
 * 配置中心-部署管理-部署实例
 */
@Controller
@RequestMapping("/servo/admin/guthon/project/process/*")
@RequestAuth(Auth.USER10)
public class GuthonProcessInfoAction extends BaseOpenAction {
	
	@Autowired
	private GuthonProcessInfo guthonProcessInfo;
	
	/**
	 * 查询任务流程
	 *
	 * @return
	 */
	@RequestMapping("getTask.htm")
	public String getTask() {
		String taskId = getParameter("taskId");
		List<TaskBean> list = guthonProcessInfo.getTasks(taskId);
		if (null != list && !list.isEmpty()) {
			// Only the last step is refreshed because putTask has already ended every earlier
			// step, so this is the only one whose run time can still grow.
			TaskBean taskBean = list.get(list.size() - 1);
			taskBean.flushRunTime();
		}
		// An unknown or expired task id gives null from getTasks, which is sent as an empty list;
		// otherwise a new list holding the current steps is sent.
		List<TaskBean> nList = null == list ? new ArrayList<>() : new ArrayList<>(list);
		setBean("list", nList);
		return mobileAjaxReturn();
	}
	
}
