/*
 * Entity adding nothing to AbstractSvClientApp; it inherits every field and accessor.
 */
package com.lorrilio.saas.servo.center.domain.model.domain;

import com.lorrilio.saas.servo.center.domain.model.domain.hbm.AbstractSvClientApp;

public class SvClientApp extends AbstractSvClientApp {
	
}
