/*
 * Unchecked exception that carries a payload object with its message, such as the group a package
 * conflicted with.
 */
package com.lorrilio.saas.servo.center.admin.guthon.groups.exception;

public class CheckException extends RuntimeException {
	private static final long serialVersionUID = 1L;
	private Object data ;
	public CheckException(Object data,String msg) {
		super(msg);
		this.data = data;
	}
	
	public Object getData() {
		return data;
	}

}
