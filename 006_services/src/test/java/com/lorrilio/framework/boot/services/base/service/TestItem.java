/*
 * Plain entity for the DAO test: the constructor fills id, name and qty, updateTime stays null
 * until touch sets it, and name is the only field with a setter.
 */
package com.lorrilio.framework.boot.services.base.service;

import java.util.Date;

/** The entity of the DAO test (test-item.hbm.xml, field access). */
public class TestItem {

	private String id;
	private String name;
	private Integer qty;
	private Date updateTime;

	public TestItem() {
	}

	public TestItem(String id, String name, Integer qty) {
		this.id = id;
		this.name = name;
		this.qty = qty;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
