/*
 * Contract for managing a project's runtime environments: create or edit, look up, delete, reorder
 * left or right, and list them in display order. The mutating calls take the acting user's id for
 * the permission check.
 */
package com.lorrilio.saas.servo.center.admin.guthon.evns.service;

import com.lorrilio.saas.servo.center.domain.model.guthon.GuProjectEnv;
import com.lorrilio.saas.servo.center.domain.model.guthon.form.GuProjectEnvVo;

import java.util.List;

public interface ProjectEnvService {

	GuProjectEnv saveEnvInfo(String userId,GuProjectEnvVo form);
	
	GuProjectEnv getEnvInfo(String envId);
	
	void removeEnvInfo(String userId,String envId);
	
	void moveEnvOrder(String userId,String envId,String direction);
	
	List<GuProjectEnv> getProjectEnvs(String projectId);
}
