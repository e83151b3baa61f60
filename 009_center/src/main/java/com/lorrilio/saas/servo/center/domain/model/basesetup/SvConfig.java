/*
 * Entity adding nothing to AbstractSvConfig; it inherits every field and accessor.
 */
package com.lorrilio.saas.servo.center.domain.model.basesetup;

import com.lorrilio.saas.servo.center.domain.model.basesetup.hbm.AbstractSvConfig;

public class SvConfig extends AbstractSvConfig {
	
}
