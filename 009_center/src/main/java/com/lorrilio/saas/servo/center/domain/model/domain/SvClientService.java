package com.lorrilio.saas.servo.center.domain.model.domain;

import com.lorrilio.saas.servo.center.domain.model.domain.hbm.AbstractSvClientService;

/**
 * Declares no members; all fields come from AbstractSvClientService.
 */
public class SvClientService extends AbstractSvClientService {
	
}
