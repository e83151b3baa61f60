/*
 * Entity adding nothing to AbstractSvClientInfoHistory; it inherits every field and accessor.
 */
package com.lorrilio.saas.servo.center.domain.model.domain;

import com.lorrilio.saas.servo.center.domain.model.domain.hbm.AbstractSvClientInfoHistory;

public class SvClientInfoHistory extends AbstractSvClientInfoHistory {
	
}
