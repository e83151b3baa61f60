/*
 * Entity adding nothing to AbstractSvClientAppHttp; it inherits every field and accessor.
 */
package com.lorrilio.saas.servo.center.domain.model.domain;

import com.lorrilio.saas.servo.center.domain.model.domain.hbm.AbstractSvClientAppHttp;

public class SvClientAppHttp extends AbstractSvClientAppHttp {
	
}
