/*
 * Adds a list of GuSystemList entries to the group record; the list is stored and returned as
 * given and is null until set.
 */
package com.lorrilio.saas.servo.center.domain.model.guthon;

import com.lorrilio.saas.servo.center.domain.model.guthon.hbm.AbstractGuSystemGroup;

import java.util.List;

/**
 * 项目系统组信息管理
 * 
 */
public class GuSystemGroup extends AbstractGuSystemGroup {

	private List<GuSystemList> systems;
	
	public List<GuSystemList> getSystems() {
		return systems;
	}

	public void setSystems(List<GuSystemList> systems) {
		this.systems = systems;
	}

}
