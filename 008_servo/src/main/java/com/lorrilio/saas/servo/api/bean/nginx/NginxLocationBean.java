/*
 * Models one nginx location block with include, proxy_pass, root and index settings.
 */
package com.lorrilio.saas.servo.api.bean.nginx;

import com.lorrilio.saas.servo.api.bean.nginx.annotation.ConfField;

public class NginxLocationBean {

	/**
	 * Preset to server.conf, so every new location carries this include until setInclude replaces
	 * or nulls it.
	 */
	private String include = "server.conf";

	@ConfField("proxy_pass")
	private String proxyPass;

	private String root;
	private String index;

	public String getInclude() {
		return include;
	}

	public String getProxyPass() {
		return proxyPass;
	}

	public String getRoot() {
		return root;
	}

	public String getIndex() {
		return index;
	}

	public void setInclude(String include) {
		this.include = include;
	}

	public void setProxyPass(String proxyPass) {
		this.proxyPass = proxyPass;
	}

	public void setRoot(String root) {
		this.root = root;
	}

	public void setIndex(String index) {
		this.index = index;
	}
}
