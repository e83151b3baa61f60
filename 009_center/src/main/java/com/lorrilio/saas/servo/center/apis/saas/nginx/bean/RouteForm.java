/*
 * Request form for a route entry: a path, domain and route value, a name and a man field, and the
 * client it belongs to by name and id. All fields are plain strings with getters and setters and
 * no checks, so empty or null values pass through unchanged.
 */
package com.lorrilio.saas.servo.center.apis.saas.nginx.bean;

/**
 * 路由表单
 */
public class RouteForm {

	private String path;
	private String domain;
	private String route;
	private String name;
	private String man;
	private String clientName;
	private String clientId;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getRoute() {
		return route;
	}

	public void setRoute(String route) {
		this.route = route;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMan() {
		return man;
	}

	public void setMan(String man) {
		this.man = man;
	}

	public String getClientName() {
		return clientName;
	}

	public void setClientName(String clientName) {
		this.clientName = clientName;
	}

	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}
}
