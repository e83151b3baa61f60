/*
 * Entity adding nothing to AbstractSvClientProcess; it inherits every field and accessor.
 */
package com.lorrilio.saas.servo.center.domain.model.domain;

import com.lorrilio.saas.servo.center.domain.model.domain.hbm.AbstractSvClientProcess;

public class SvClientProcess extends AbstractSvClientProcess {
	
}
