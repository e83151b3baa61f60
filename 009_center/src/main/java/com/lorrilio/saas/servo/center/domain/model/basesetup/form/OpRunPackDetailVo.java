/*
 * Form object adding nothing to BaseOpRunPackDetailVo; it inherits every member.
 */
package com.lorrilio.saas.servo.center.domain.model.basesetup.form;

import com.lorrilio.saas.servo.center.domain.model.basesetup.form.base.BaseOpRunPackDetailVo;

public class OpRunPackDetailVo extends BaseOpRunPackDetailVo {
	
}
