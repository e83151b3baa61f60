/*
 * Keeps deployment task progress in memory under a generated task id. createTask registers an
 * empty step list and an expiry 30 minutes ahead. putTask appends steps, endTask appends a final
 * step marked as done, and errorTask and updateTaskTime change only the newest step. Two
 * synchronized maps share the task id as key. The scheduled run removes a task from both maps once
 * its expiry has passed. Calls on an id that was never created or has expired return null or do
 * nothing.
 */
package com.lorrilio.saas.servo.center.admin.guthon.task.comps;

import com.lorrilio.framework.boot.core.components.BaseBusiness;
import com.lorrilio.framework.boot.utils.utils.StringUtil;
import com.lorrilio.saas.servo.center.admin.guthon.task.bean.TaskBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
public class GuthonProcessInfo extends BaseBusiness {
	
	/**
	 * 部署任务缓存
	 */
	private Map<String, List<TaskBean>> cache = Collections.synchronizedMap(new HashMap<>());
	
	/**
	 * 定时清除任务时间
	 */
	private Map<String, Date> clears = Collections.synchronizedMap(new HashMap<>());
	
	/**
	 * 执行定时清除任务
	 */
	@Scheduled(fixedDelayString = "${golden.event.scheduled.scan:300000}")
	private void run() {
		// The keys are copied to an array first so entries can be removed from both maps while
		// looping.
		Object[] keys = clears.keySet().toArray();
		Date now = new Date();
		for (Object key : keys) {
			String taskId = (String) key;
			Date d = clears.get(taskId);
			// An entry whose expiry is null is dropped from clears alone, which leaves its step
			// list in cache.
			if (null == d) {
				clears.remove(taskId);
			} else if (d.getTime() <= now.getTime()) {
				cache.remove(taskId);
				clears.remove(taskId);
			}
		}
	}
	
	/**
	 * 创建部署任务流程
	 *
	 * @return 返回任务Id
	 */
	public String createTask() {
		String taskId = StringUtil.GUID();
		cache.put(taskId, new ArrayList<>());
		// 设置清除时间为30分钟后
		Date d = new Date();
		// 1000 * 60 * 30 = 1,800,000 ms, which is thirty minutes; this fits in an int before it is
		// widened to long.
		long l = 1000 * 60 * 30;
		clears.put(taskId, new Date(d.getTime() + l));
		return taskId;
	}
	
	/**
	 * 添加任务节点数据
	 *
	 * @param taskId
	 *            任务ID
	 * @param msg
	 * @param args
	 */
	public TaskBean putTask(String taskId, String msg, Object... args) {
		List<TaskBean> list = cache.get(taskId);
		// 如果没找到任务流程对象
		if (null == list) {
			return null;
		}
		// 将前面的节点设置停止运行时间
		if (!list.isEmpty()) {
			// Ending the previous step before appending keeps at most one open step, the newest.
			TaskBean task = list.get(list.size() - 1);
			task.end();
		}
		if (null != args && args.length > 0) {
			msg = StringUtil.replace(msg, args);
		}
		// Steps are numbered from 1 by position, so the third step appended gets 3.
		TaskBean task = new TaskBean(msg, list.size() + 1);
		list.add(task);
		return task;
	}
	
	/**
	 * Appends the message as the final step, which also ends the step before it. It then ends the
	 * final step at once and sets its time text to the completed label.
	 */
	public void endTask(String taskId, String msg) {
		TaskBean task = putTask(taskId, msg);
		if (null == task) {
			return;
		}
		task.end();
		task.setTime("已完成");
	}
	
	/**
	 * Works like the two-argument form, but attaches meta to the final step before ending it.
	 */
	public void endTask(String taskId, String msg, Map<String, Object> meta) {
		TaskBean task = putTask(taskId, msg);
		if (null == task) {
			return;
		}
		task.setMeta(meta);
		task.end();
		task.setTime("已完成");
	}
	
	/**
	 * 出现异常 停止更新
	 *
	 * @param taskId
	 * @param message
	 */
	public void errorTask(String taskId, String message) {
		List<TaskBean> list = cache.get(taskId);
		if (null == list || list.isEmpty()) {
			return;
		}
		TaskBean task = list.get(list.size() - 1);
		// Only the newest step takes the error; earlier steps keep their state.
		task.error(message);
	}
	
	public void updateTaskTime(String taskId, String msg) {
		List<TaskBean> list = cache.get(taskId);
		if (null == list || list.isEmpty()) {
			return;
		}
		TaskBean task = list.get(list.size() - 1);
		task.setTime(msg);
	}
	
	/**
	 * 获取任务节点数据
	 *
	 * @param taskId
	 * @return
	 */
	public List<TaskBean> getTasks(String taskId) {
		return cache.get(taskId);
	}
	
	/**
	 * 清空任务节点数据
	 *
	 * @param taskId
	 */
	public void clearTask(String taskId) {
		// The list is emptied but stays in the cache, so putTask keeps working on this id until it
		// expires.
		List<TaskBean> tasks = getTasks(taskId);
		if (null == tasks) {
			return;
		}
		tasks.clear();
	}
	
}
