/*
 * Entity adding nothing to AbstractSvClientInfo; it inherits every field and accessor.
 */
package com.lorrilio.saas.servo.center.domain.model.domain;

import com.lorrilio.saas.servo.center.domain.model.domain.hbm.AbstractSvClientInfo;

public class SvClientInfo extends AbstractSvClientInfo {
	
}
