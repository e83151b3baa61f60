/*
 * Base form carrying the sort property name and sort direction for list queries, both plain
 * nullable strings set by the caller.
 */
package com.lorrilio.framework.boot.forms.form;

import java.io.Serializable;

/**
 * 表单基类：列表排序字段与方向
 */
public class BaseForm implements Serializable {

	/** 排序字段（表单属性名） */
	private String orderName;

	/** asc / desc */
	private String order;

	public String getOrderName() {
		return orderName;
	}

	public void setOrderName(String orderName) {
		this.orderName = orderName;
	}

	public String getOrder() {
		return order;
	}

	public void setOrder(String order) {
		this.order = order;
	}
}
