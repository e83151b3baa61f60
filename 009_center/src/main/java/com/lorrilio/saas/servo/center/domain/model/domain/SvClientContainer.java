/*
 * Entity adding nothing to AbstractSvClientContainer; it inherits every field and accessor.
 */
package com.lorrilio.saas.servo.center.domain.model.domain;

import com.lorrilio.saas.servo.center.domain.model.domain.hbm.AbstractSvClientContainer;

public class SvClientContainer extends AbstractSvClientContainer {
	
}
