/*
 * One step of a deployment task: it records its message and position, starts timing at
 * construction, and moves from running to done or failed while keeping elapsed seconds in runTime.
 */
package com.lorrilio.saas.servo.center.admin.guthon.task.bean;

import java.util.Map;

/**
 * 部署任务节点
 */
public class TaskBean {

	private int index;

	private String msg;

	// 1:运行中 2:完成 0:失败
	private int status = 1;

	// 已运行时长，如 12s
	private String runTime;

	// 进度或完成说明
	private String time;

	private String errMsg;

	private Map<String, Object> meta;

	private transient long startTime = System.currentTimeMillis();

	public TaskBean(String msg, int index) {
		this.msg = msg;
		this.index = index;
		this.runTime = "0s";
	}

	/** 运行中的节点刷新已运行时长 */
	public void flushRunTime() {
		if (1 == status) {
			// Integer division truncates, so 12999 ms shows as 12s.
			runTime = (System.currentTimeMillis() - startTime) / 1000 + "s";
		}
	}

	public void end() {
		flushRunTime();
		// end never overrides a failure: a step already at 0 stays failed.
		if (1 == status) {
			status = 2;
		}
	}

	public void error(String errMsg) {
		flushRunTime();
		// error overrides any state, done included; runTime is refreshed first only if the step
		// was still running.
		this.status = 0;
		this.errMsg = errMsg;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setMeta(Map<String, Object> meta) {
		this.meta = meta;
	}
}
