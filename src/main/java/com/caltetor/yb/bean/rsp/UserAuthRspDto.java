/*
 * Holds the user's int id and a token string, with getters only; LoginRspDto reuses it unchanged.
 */
package com.caltetor.yb.bean.rsp;

import com.caltetor.base.bean.BaseRspDto;

/**
 * 注册成功的返回值：用户id和登录令牌
 */
public class UserAuthRspDto extends BaseRspDto {

	private static final long serialVersionUID = 1L;
	/**用户id*/
	private int userId;
	/**登录令牌*/
	private String token;

	public int getUserId() {
		return userId;
	}
	public String getToken() {
		return token;
	}
}
