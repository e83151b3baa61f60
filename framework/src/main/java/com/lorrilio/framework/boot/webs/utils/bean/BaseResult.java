/*
 * Serializable reply envelope with a code, a message and generic data, serialized to JSON by the
 * web layer.
 */
package com.lorrilio.framework.boot.webs.utils.bean;

import java.io.Serializable;

/**
 * 接口应答：{"code":0,"message":..,"data":..}，code 为 0 表示成功
 */
public class BaseResult<T> implements Serializable {

	/**
	 * The shown callers use 0 for success and -1 for failure.
	 */
	private int code;

	private String message;

	private T data;

	/**
	 * A no-argument constructor lets bean-style tools create the object and fill it through
	 * setters.
	 */
	public BaseResult() {
	}

	public BaseResult(int code, String message, T data) {
		this.code = code;
		this.message = message;
		this.data = data;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}
}
