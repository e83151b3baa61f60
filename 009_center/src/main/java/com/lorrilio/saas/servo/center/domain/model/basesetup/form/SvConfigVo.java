/*
 * Form object adding nothing to BaseSvConfigVo; it inherits every member.
 */
package com.lorrilio.saas.servo.center.domain.model.basesetup.form;

import com.lorrilio.saas.servo.center.domain.model.basesetup.form.base.BaseSvConfigVo;

public class SvConfigVo extends BaseSvConfigVo {
	
}
