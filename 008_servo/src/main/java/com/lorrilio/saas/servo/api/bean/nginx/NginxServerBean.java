/*
 * Models one nginx server block; its location map nests NginxLocationBean instances, and the block
 * itself sits inside NginxHttpBean's server list.
 */
package com.lorrilio.saas.servo.api.bean.nginx;

import com.lorrilio.saas.servo.api.bean.nginx.annotation.ConfField;

import java.util.Map;

public class NginxServerBean {

	@ConfField("server_name")
	private String serverName;

	/**
	 * Integer, so only a bare port number fits here, not an address:port form.
	 */
	private Integer listen;

	@ConfField("error_page")
	private String errorPage;

	/**
	 * Kept as a string, matching nginx's on/off value.
	 */
	@ConfField("port_in_redirect")
	private String portInRedirect;

	/**
	 * Each string key maps to a single location block, so a duplicate key replaces the earlier
	 * entry.
	 */
	@ConfField("location")
	private Map<String, NginxLocationBean> location;

	public String getServerName() {
		return serverName;
	}

	public Integer getListen() {
		return listen;
	}

	public String getErrorPage() {
		return errorPage;
	}

	public String getPortInRedirect() {
		return portInRedirect;
	}

	public Map<String, NginxLocationBean> getLocation() {
		return location;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public void setListen(Integer listen) {
		this.listen = listen;
	}

	public void setErrorPage(String errorPage) {
		this.errorPage = errorPage;
	}

	public void setPortInRedirect(String portInRedirect) {
		this.portInRedirect = portInRedirect;
	}

	public void setLocation(Map<String, NginxLocationBean> location) {
		this.location = location;
	}
}
