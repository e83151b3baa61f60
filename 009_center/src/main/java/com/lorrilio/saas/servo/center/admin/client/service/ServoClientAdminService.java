/*
 * Declares client administration operations: listing clients filtered by a form and renaming the
 * clients that have a given IP.
 */
package com.lorrilio.saas.servo.center.admin.client.service;

import com.lorrilio.saas.servo.center.domain.model.domain.SvClient;
import com.lorrilio.saas.servo.center.domain.model.domain.form.SvClientVo;

import java.util.List;

public interface ServoClientAdminService {

	List<SvClient> findClients(SvClientVo form);

	void updateServoClientName(String ip,String name);
}
