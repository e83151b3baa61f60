/*
 * One timestamped message in an EventLog; EventLog.addItem fills both fields when it creates the
 * entry.
 */
package com.lorrilio.saas.servo.api.bean.event;

import java.util.Date;

public class EventLogItem {

	private Date addTime;
	private String Message;

	public Date getAddTime() {
		return addTime;
	}

	public String getMessage() {
		return Message;
	}

	public void setAddTime(Date addTime) {
		this.addTime = addTime;
	}

	public void setMessage(String message) {
		Message = message;
	}
}
