/*
 * Holds the ordering clause text, null unless set, and the distinct flag, false unless set, that
 * query criteria carry to a mapper.
 */
package com.lorrilio.framework.boot.services.base.dao.batis.example;

/**
 * Mapper按条件查询的参数基类（MyBatis Generator的Example）
 */
public class BaseExample {

	protected String orderByClause;

	protected boolean distinct;

	public String getOrderByClause() {
		return orderByClause;
	}

	public void setOrderByClause(String orderByClause) {
		this.orderByClause = orderByClause;
	}

	public boolean isDistinct() {
		return distinct;
	}

	public void setDistinct(boolean distinct) {
		this.distinct = distinct;
	}
}
