/*
 * Form object adding nothing to BaseSvInstallPackVo; it inherits every member.
 */
package com.lorrilio.saas.servo.center.domain.model.basesetup.form;

import com.lorrilio.saas.servo.center.domain.model.basesetup.form.base.BaseSvInstallPackVo;

public class SvInstallPackVo extends BaseSvInstallPackVo {
	
}
