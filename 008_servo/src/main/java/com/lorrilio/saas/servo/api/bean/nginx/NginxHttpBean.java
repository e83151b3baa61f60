/*
 * Models the nginx http block: scalar directives as fields, plus nested upstream groups and server
 * blocks. Fields with an @ConfField tag carry their nginx directive name, while include and
 * sendfile have none.
 */
package com.lorrilio.saas.servo.api.bean.nginx;

import com.lorrilio.saas.servo.api.bean.nginx.annotation.ConfField;

import java.util.List;
import java.util.Map;

public class NginxHttpBean {

	private String include;
	@ConfField("default_type")
	private String defaultType;
	private String sendfile;
	@ConfField("keepalive_timeout")
	private Integer keepaliveTimeout;
	/**
	 * String rather than number because nginx sizes may carry a unit suffix such as 10m.
	 */
	@ConfField("client_max_body_size")
	private String clientMaxBodySize;

	/**
	 * Each string key maps to a list of NginxUpstreamBean entries, so one key can hold several
	 * upstream entries.
	 */
	@ConfField("upstream")
	private Map<String, List<NginxUpstreamBean>> upstream;

	/**
	 * One NginxServerBean per server block, kept in list order.
	 */
	@ConfField("server")
	private List<NginxServerBean> server;

	public String getInclude() {
		return include;
	}

	public String getDefaultType() {
		return defaultType;
	}

	public String getSendfile() {
		return sendfile;
	}

	public Integer getKeepaliveTimeout() {
		return keepaliveTimeout;
	}

	public String getClientMaxBodySize() {
		return clientMaxBodySize;
	}

	public Map<String, List<NginxUpstreamBean>> getUpstream() {
		return upstream;
	}

	public List<NginxServerBean> getServer() {
		return server;
	}

	public void setInclude(String include) {
		this.include = include;
	}

	public void setDefaultType(String defaultType) {
		this.defaultType = defaultType;
	}

	public void setSendfile(String sendfile) {
		this.sendfile = sendfile;
	}

	public void setKeepaliveTimeout(Integer keepaliveTimeout) {
		this.keepaliveTimeout = keepaliveTimeout;
	}

	public void setClientMaxBodySize(String clientMaxBodySize) {
		this.clientMaxBodySize = clientMaxBodySize;
	}

	public void setUpstream(Map<String, List<NginxUpstreamBean>> upstream) {
		this.upstream = upstream;
	}

	public void setServer(List<NginxServerBean> server) {
		this.server = server;
	}
}
