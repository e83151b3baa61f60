/*
 * Form object adding nothing to BaseSvRegistCodeVo; it inherits every member.
 */
package com.lorrilio.saas.servo.center.domain.model.basesetup.form;

import com.lorrilio.saas.servo.center.domain.model.basesetup.form.base.BaseSvRegistCodeVo;

public class SvRegistCodeVo extends BaseSvRegistCodeVo {
	
}
