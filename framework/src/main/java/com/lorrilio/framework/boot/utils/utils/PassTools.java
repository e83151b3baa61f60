/*
 * Stores passwords as the MD5 hex of "userId:password". checkPassword recomputes that value and
 * compares it with the stored one.
 */
package com.lorrilio.framework.boot.utils.utils;

/**
 * 用户密码：前端传来的密码密文加用户 id 作盐再做摘要后保存
 */
public class PassTools {

	public static String createPassword(String userId, String password) {
		return StringUtil.getMd5(userId + ":" + password);
	}

	/** stored 为 createPassword 保存的值 */
	public static boolean checkPassword(String userId, String password, String stored) {
		return StringUtil.equals(createPassword(userId, password), stored);
	}
}
