/*
 * Root of an object model of an nginx configuration: user and worker_processes sit at the top
 * level, with the events and http blocks held as nested beans.
 */
package com.lorrilio.saas.servo.api.bean.nginx;

import com.lorrilio.saas.servo.api.bean.nginx.annotation.ConfField;

public class NginxBean {

	private String user;
	/**
	 * ConfField names the nginx directive this field stands for.
	 */
	@ConfField("worker_processes")
	private Integer workerProcesses;
	private NginxEventsBean events;
	private NginxHttpBean http;

	public String getUser() {
		return user;
	}

	public Integer getWorkerProcesses() {
		return workerProcesses;
	}

	public NginxEventsBean getEvents() {
		return events;
	}

	public NginxHttpBean getHttp() {
		return http;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public void setWorkerProcesses(Integer workerProcesses) {
		this.workerProcesses = workerProcesses;
	}

	public void setEvents(NginxEventsBean events) {
		this.events = events;
	}

	public void setHttp(NginxHttpBean http) {
		this.http = http;
	}
}
