/*
 * Entity adding nothing to AbstractSvClientInfoDaily; it inherits every field and accessor.
 */
package com.lorrilio.saas.servo.center.domain.model.domain;

import com.lorrilio.saas.servo.center.domain.model.domain.hbm.AbstractSvClientInfoDaily;

public class SvClientInfoDaily extends AbstractSvClientInfoDaily {
	
}
