/*
 * Makes random type-4 UUIDs as 32 lowercase hex characters.
 */
package com.lorrilio.servo.base.comon.utils;

import java.util.UUID;

public class Guid {

	/**
	 * 32位小写十六进制，无"-"
	 */
	public static String uuid2() {
		return UUID.randomUUID().toString().replace("-", "");
	}

}
