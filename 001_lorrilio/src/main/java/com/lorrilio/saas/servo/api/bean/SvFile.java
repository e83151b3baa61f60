/*
 * Describes one entry of a remote directory listing with a name, a length and a directory flag;
 * the setters store values unchecked, and the flag defaults to false.
 */
package com.lorrilio.saas.servo.api.bean;

/**
 * 远程目录下的文件
 */
public class SvFile {

	private String name;
	private long length;
	private boolean isDir;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getLength() {
		return length;
	}

	public void setLength(long length) {
		this.length = length;
	}

	public boolean isDir() {
		return isDir;
	}

	public void setIsDir(boolean isDir) {
		this.isDir = isDir;
	}
}
