/*
 * Holds the nginx events block, whose only field is tagged with the worker_connections directive
 * name.
 */
package com.lorrilio.saas.servo.api.bean.nginx;

import com.lorrilio.saas.servo.api.bean.nginx.annotation.ConfField;

public class NginxEventsBean {

	@ConfField("worker_connections")
	private Integer workerConnections;

	public Integer getWorkerConnections() {
		return workerConnections;
	}

	public void setWorkerConnections(Integer workerConnections) {
		this.workerConnections = workerConnections;
	}
}
