/*
 * Exposes two counts, hosts and services, as ints.
 */
package com.lorrilio.saas.servo.center.admin.index.service;

public interface HomeSumService {

	int getHostsCount();

	int getServiceCount();
}
