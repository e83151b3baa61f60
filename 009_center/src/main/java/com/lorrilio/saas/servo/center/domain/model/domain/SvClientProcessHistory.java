/*
 * Entity adding nothing to AbstractSvClientProcessHistory; it inherits every field and its
 * accessors.
 */
package com.lorrilio.saas.servo.center.domain.model.domain;

import com.lorrilio.saas.servo.center.domain.model.domain.hbm.AbstractSvClientProcessHistory;

public class SvClientProcessHistory extends AbstractSvClientProcessHistory {
	
}
