/*
 * Query options for paged and summarized list queries. It holds the paging input (page, pageSize),
 * flags that switch on totals, group subtotals and opening and closing figures, and the grouping
 * expression with extra HQL text and parameters. Callers read these through getters. They store
 * totalCount and the begin, summary and subtotal result maps back through setters.
 */
package com.lorrilio.framework.boot.forms.page;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 分页与汇总查询条件
 */
public class PageQuery implements Serializable {

	/**
	 * Package-private so that Page starts with the same default size.
	 */
	static final int DEFAULT_PAGE_SIZE = 20;

	private int page = 1;

	private int pageSize = DEFAULT_PAGE_SIZE;

	private int totalCount;

	/**
	 * Paging is on by default, while needTotal, needGroup and the other flags start as false.
	 */
	private boolean needPage = true;

	/** 是否计算合计 */
	private boolean needTotal;

	/** 是否分组小计 */
	private boolean needGroup;

	/** 期初 */
	private boolean beginTotal;

	/** 期末 */
	private boolean priorTotal;

	/** select 中有子查询时按最后一个 from 截取 */
	private boolean last;

	/** 分组表达式 */
	private String group;

	private String otherGroupHql = "";

	private List<Object> otherGroupParams = new ArrayList<>();

	/** 合计列：别名 -> 列（按顺序对应查询列） */
	private Map<String, String> totalProperty = new LinkedHashMap<>();

	private Map<String, String> beginMap;

	private Map<String, String> summaryMap;

	private Map<String, Map<String, String>> subtotalMap;

	public int getFirstResult() {
		// Uses the same offset rule as Page: page 2 with pageSize 20 starts at row 20, and page 0
		// is treated as page 1.
		return (Math.max(page, 1) - 1) * pageSize;
	}

	public int getPage() {
		return page;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public boolean isNeedPage() {
		return needPage;
	}

	public boolean isNeedTotal() {
		return needTotal;
	}

	public boolean isNeedGroup() {
		return needGroup;
	}

	public boolean isBeginTotal() {
		return beginTotal;
	}

	public boolean isPriorTotal() {
		return priorTotal;
	}

	public boolean isLast() {
		return last;
	}

	public String getGroup() {
		return group;
	}

	public String getOtherGroupHql() {
		return otherGroupHql;
	}

	public List<Object> getOtherGroupParams() {
		return otherGroupParams;
	}

	public Map<String, String> getTotalProperty() {
		return totalProperty;
	}

	public void setBeginMap(Map<String, String> beginMap) {
		this.beginMap = beginMap;
	}

	public void setSummaryMap(Map<String, String> summaryMap) {
		this.summaryMap = summaryMap;
	}

	public void setSubtotalMap(Map<String, Map<String, String>> subtotalMap) {
		this.subtotalMap = subtotalMap;
	}
}
