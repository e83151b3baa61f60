/*
 * Entity adding nothing to AbstractSvRegistCode; it inherits every field and accessor.
 */
package com.lorrilio.saas.servo.center.domain.model.basesetup;

import com.lorrilio.saas.servo.center.domain.model.basesetup.hbm.AbstractSvRegistCode;

public class SvRegistCode extends AbstractSvRegistCode {
	
}
