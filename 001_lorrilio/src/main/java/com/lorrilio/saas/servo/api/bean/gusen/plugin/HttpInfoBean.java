/*
 * Records one HTTP request of an application: URL, page id, path, request and response times, and
 * the cost. It has only fields and accessors, and the Dates are kept by reference.
 */
package com.lorrilio.saas.servo.api.bean.gusen.plugin;

import java.util.Date;

/**
 * 应用的一次http请求，cost为毫秒
 */
public class HttpInfoBean {

	private String url;
	private String pageId;
	private String path;
	private Date requestDate;
	private Date responseDate;
	/**
	 * Stored, not computed: nothing here ties it to the dates, so a request at 10:00:00.000
	 * answered at 10:00:00.250 should be given 250.
	 */
	private long cost;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getPageId() {
		return pageId;
	}

	public void setPageId(String pageId) {
		this.pageId = pageId;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public Date getRequestDate() {
		return requestDate;
	}

	public void setRequestDate(Date requestDate) {
		this.requestDate = requestDate;
	}

	public Date getResponseDate() {
		return responseDate;
	}

	public void setResponseDate(Date responseDate) {
		this.responseDate = responseDate;
	}

	public long getCost() {
		return cost;
	}

	public void setCost(long cost) {
		this.cost = cost;
	}
}
