/*
 * Base for the logged-in user's form, holding the user id and the session token id of the current
 * login as plain strings.
 */
package com.lorrilio.framework.boot.forms.user;

import java.io.Serializable;

/**
 * 登录用户基类
 */
public class BaseUserForm implements Serializable {

	private String userId;

	/** 本次登录的会话标识 */
	private String tokenId;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getTokenId() {
		return tokenId;
	}

	public void setTokenId(String tokenId) {
		this.tokenId = tokenId;
	}
}
