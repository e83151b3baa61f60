/*
 * Page of query results holding the page number, page size, total row count and row list, with
 * getFirstResult giving the zero-based offset of the page's first row.
 */
package com.lorrilio.framework.boot.forms.page;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 分页结果
 */
public class Page<T> implements Serializable {

	private int pageNo = 1;

	private int pageSize = PageQuery.DEFAULT_PAGE_SIZE;

	private int totalCount;

	private List<T> result = new ArrayList<>();

	public Page() {
	}

	public Page(int pageNo, int pageSize, int totalCount) {
		this.pageNo = pageNo;
		this.pageSize = pageSize;
		this.totalCount = totalCount;
	}

	public Page(int pageNo, int pageSize, int totalCount, List<T> result) {
		this(pageNo, pageSize, totalCount);
		this.result = result;
	}

	public int getFirstResult() {
		// Pages below 1 count as page 1, so pageNo 3 with pageSize 20 gives offset 40.
		return (Math.max(pageNo, 1) - 1) * pageSize;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setResult(List<T> result) {
		this.result = result;
	}
}
