/*
 * Declares a service interface with no methods, implemented by GusenServiceImpl.
 */
package com.lorrilio.saas.servo.center.apis.saas.guthon.service;

public interface GusenService {
	 
}
