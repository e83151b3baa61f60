/*
 * Entity adding nothing to AbstractSvClientNetCheck; it inherits every field and accessor.
 */
package com.lorrilio.saas.servo.center.domain.model.domain;

import com.lorrilio.saas.servo.center.domain.model.domain.hbm.AbstractSvClientNetCheck;

public class SvClientNetCheck extends AbstractSvClientNetCheck {
	
}
