/*
 * Adds an int isNew flag to the base user view object; it holds 0 until setIsNew is called.
 */
package com.lorrilio.saas.servo.center.domain.model.login.form;

import com.lorrilio.saas.servo.center.domain.model.login.form.base.BaseSvUsersVo;

/**
 * SvUsers 前台界面专用实体
 * 说明：用户信息
 */
public class SvUsersVo extends BaseSvUsersVo {
	private int isNew;

	public int getIsNew() {
		return isNew;
	}

	public void setIsNew(int isNew) {
		this.isNew = isNew;
	}
	
}
