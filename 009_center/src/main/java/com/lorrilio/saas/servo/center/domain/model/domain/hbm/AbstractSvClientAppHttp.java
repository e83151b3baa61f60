/*
 * Mapped base class for an SV_CLIENT_APP_HTTP row, keyed by a numeric guid. Each row holds an ip,
 * path, appId, url and pageId, plus request and response timestamps and a cost in milliseconds.
 * String setters trim and pass null through. Long and Date setters store their values as given.
 */
package com.lorrilio.saas.servo.center.domain.model.domain.hbm;

import com.lorrilio.framework.boot.services.base.dao.batis.model.BaseModel;

import java.util.Date;

/**
 * SV_CLIENT_APP_HTTP 表的实体基类
 */
@SuppressWarnings("serial")
public abstract class AbstractSvClientAppHttp extends BaseModel {

	/**
	 * 主键
	 */
	private Long guid;
	/**
	 * Creation time of the record, kept apart from requestDate and responseDate.
	 */
	private Date createTime;
	private String ip;
	private String path;
	private String appId;
	private String url;
	private String pageId;
	private Date requestDate;
	private Date responseDate;

	/**
	 * 耗时(毫秒)
	 */
	private Long cost;
	public Long getGuid() {
		return guid;
	}

	public void setGuid(Long guid) {
		// The key is stored as given, and null is allowed here.
		this.guid = guid;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip == null ? null : ip.trim();
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path == null ? null : path.trim();
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId == null ? null : appId.trim();
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url == null ? null : url.trim();
	}

	public String getPageId() {
		return pageId;
	}

	public void setPageId(String pageId) {
		this.pageId = pageId == null ? null : pageId.trim();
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

	public Long getCost() {
		return cost;
	}

	public void setCost(Long cost) {
		// Stored as given, not derived from requestDate and responseDate. For example, times of
		// 10:00:00.000 and 10:00:00.250 would match a cost of 250 only if the caller sets it so.
		this.cost = cost;
	}
}
