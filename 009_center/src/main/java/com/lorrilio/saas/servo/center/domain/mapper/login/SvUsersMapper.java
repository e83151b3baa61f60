/*
 * Declares the mapper for SvUsers records with String keys; its only own member is the fully
 * qualified BaseResultMap name.
 */
package com.lorrilio.saas.servo.center.domain.mapper.login;

import com.lorrilio.framework.boot.services.base.dao.batis.mapper.BaseMapper;
import com.lorrilio.saas.servo.center.domain.model.login.SvUsers;

public interface SvUsersMapper extends BaseMapper<SvUsers,String> {
	String BaseResultMap = "com.lorrilio.saas.servo.center.domain.mapper.login.SvUsersMapper.BaseResultMap";
}
