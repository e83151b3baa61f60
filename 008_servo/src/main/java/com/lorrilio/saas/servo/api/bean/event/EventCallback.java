/*
 * Single-method hook that EventLog invokes with the outcome message.
 */
package com.lorrilio.saas.servo.api.bean.event;

public interface EventCallback {

	void run(String message);
}
