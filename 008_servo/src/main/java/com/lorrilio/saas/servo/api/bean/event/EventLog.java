/*
 * Tracks one event's progress: addItem appends timestamped EventLogItem entries, and success or
 * fail records the final state (1 or -1, and 0 before either is called) and then runs the matching
 * callback with the same message.
 */
package com.lorrilio.saas.servo.api.bean.event;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class EventLog {

	private String eventId;
	private Date updateTime;
	private int state;
	private String errMsg;
	private List<EventLogItem> items;

	private EventCallback success;
	private EventCallback fail;


	public EventLog() {}

	/**
	 * Only this constructor allocates items, so addItem needs an instance built here.
	 */
	public EventLog(String eventId, EventCallback success, EventCallback fail) {
		this.eventId = eventId;
		this.success = success;
		this.fail = fail;
		this.updateTime = new Date();
		this.items = new LinkedList<>();
	}


	public void addItem(String message) {
		updateTime = new Date();
		EventLogItem item = new EventLogItem();
		item.setAddTime(new Date());
		item.setMessage(message);
		items.add(item);
	}

	public void success(String message) {
		state = 1;
		addItem(message);
		if (null != success) {
			success.run(message);
		}
	}

	/**
	 * Unlike success, fail stores the message in errMsg without adding an item or touching
	 * updateTime.
	 */
	public void fail(String message) {
		state = -1;
		errMsg = message;
		if (null != fail) {
			fail.run(message);
		}
	}
	public String getEventId() {
		return eventId;
	}

	public Date getUpdateTime() {
		return updateTime;
	}

	/**
	 * Returns the live list held by this log, not a copy.
	 */
	public List<EventLogItem> getItems() {
		return items;
	}

	public int getState() {
		return state;
	}

	public String getErrMsg() {
		return errMsg;
	}

	public void setState(int state) {
		this.state = state;
	}

	public void setErrMsg(String errMsg) {
		this.errMsg = errMsg;
	}
}
