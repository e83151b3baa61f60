/*
 * Chart series for a monitoring query: both lists start empty and are returned by reference, so
 * callers fill them by appending.
 */
package com.lorrilio.saas.servo.center.admin.client.beans.monitor;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MonitorSearchResult {

	private List<Date> date = new ArrayList<>();
	private List<Object> value = new ArrayList<>();

	public List<Date> getDate() {
		return date;
	}

	public List<Object> getValue() {
		return value;
	}
}
