/*
 * Entity adding nothing to AbstractSvClientAppJvm; it inherits every field and accessor.
 */
package com.lorrilio.saas.servo.center.domain.model.domain;

import com.lorrilio.saas.servo.center.domain.model.domain.hbm.AbstractSvClientAppJvm;

public class SvClientAppJvm extends AbstractSvClientAppJvm {
	
}
