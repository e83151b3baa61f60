/*
 * Contract for listing, removing and registering authorization codes; saving ties a code to a unit
 * name and the acting user.
 */
package com.lorrilio.saas.servo.center.admin.index.regist.service;

import com.lorrilio.saas.servo.center.common.user.User;
import com.lorrilio.saas.servo.center.domain.model.basesetup.SvRegistCode;

import java.util.List;

public interface RegistService {

	public List<SvRegistCode> getRegistCodes();

	public void removeRegistCode(String regCode);

	public void saveRegistCode(User user, String unitName, String registCode);

}
