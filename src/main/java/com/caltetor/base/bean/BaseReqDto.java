/*
 * Serializable base for request bodies that carries the caller's user id and login token through
 * plain getters and setters, which every subclass inherits.
 */
package com.caltetor.base.bean;

import java.io.Serializable;

/**
 * 请求参数的基类：需要登录的请求在JSON请求体中携带userId和token
 */
public class BaseReqDto implements Serializable {

	private static final long serialVersionUID = 1L;
	/**当前用户id*/
	private int userId;
	/**登录令牌*/
	private String token;

	public int getUserId() {
		return userId;
	}
	public void setUserId(int userId) {
		this.userId = userId;
	}
	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}
}
