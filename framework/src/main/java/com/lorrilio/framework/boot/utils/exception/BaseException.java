/*
 * Unchecked business exception whose message is passed back to callers, with a helper that formats
 * the message before throwing.
 */
package com.lorrilio.framework.boot.utils.exception;

import com.lorrilio.framework.boot.utils.utils.StringUtil;

/**
 * 业务异常，消息直接返回给调用方
 */
public class BaseException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public BaseException(String message) {
		super(message);
	}

	public BaseException(String message, Throwable cause) {
		super(message, cause);
	}

	/** 抛出 BaseException，消息中的 "{}" 按顺序用 args 填充 */
	public static void throwException(String message, Object... args) {
		// Uses SLF4J-style placeholders, so ("id {} not found", 5) gives "id 5 not found".
		throw new BaseException(StringUtil.replace(message, args));
	}
}
