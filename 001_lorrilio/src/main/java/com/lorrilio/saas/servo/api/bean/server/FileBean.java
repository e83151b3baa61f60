/*
 * Describes one entry of a directory listing: name, full path, parent path, type, size, owner,
 * group, permission text and last update time. It has only fields and accessors, and no value is
 * derived from another.
 */
package com.lorrilio.saas.servo.api.bean.server;

import java.util.Date;

/**
 * 目录下的文件：type 1文件 2目录
 */
public class FileBean {

	private String name;
	private String path;
	/**
	 * Set separately from path, so nothing here keeps the two in step.
	 */
	private String parentPath;
	/**
	 * A bean whose type was never set holds 0, which matches neither documented value.
	 */
	private int type;
	private long size;
	private String owner;
	private String group;
	/**
	 * Kept as text as received, not parsed into flags.
	 */
	private String permissions;
	private Date updateTime;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getParentPath() {
		return parentPath;
	}

	public void setParentPath(String parentPath) {
		this.parentPath = parentPath;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public String getPermissions() {
		return permissions;
	}

	public void setPermissions(String permissions) {
		this.permissions = permissions;
	}

	public Date getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}
}
