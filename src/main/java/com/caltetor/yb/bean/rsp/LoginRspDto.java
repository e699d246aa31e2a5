/*
 * Adds no fields or methods to UserAuthRspDto; only its type differs.
 */
package com.caltetor.yb.bean.rsp;

/**
 * 登录成功的返回值，与注册相同：用户id和登录令牌
 */
public class LoginRspDto extends UserAuthRspDto {

	private static final long serialVersionUID = 1L;
}
