/*
 * Gives command endpoints two helpers: reply runs a job and stores its return value under the
 * given data name, turning any exception into an error reply with its message, and result does the
 * same for a boolean job, stored as 1 or 0 under result.
 */
package com.lorrilio.saas.servo.client.apps.command.action;

import com.lorrilio.servo.core.common.action.BaseServoAction;

import java.util.concurrent.Callable;

/**
 * 命令类接口：应答 data 中放入命令结果，异常作为错误应答
 */
public class BaseCmdAction extends BaseServoAction {

	/**
	 * data.result：1 成功，0 失败
	 */
	protected String result(Callable<Boolean> job) {
		return reply("result", () -> job.call() ? 1 : 0);
	}

	protected String reply(String name, Callable<?> job) {
		try {
			setBean(name, job.call());
			return mobileAjaxReturn();
		} catch (Exception e) {
			log.error(e.getMessage());
			return errAjaxResult(e.getMessage());
		}
	}
}
