/*
 * Login request body holding the mobile number and code as plain strings set by the caller, with
 * no checks here.
 */
package com.caltetor.yb.bean.req;

/**
 * 登录请求参数：手机号和密码（code为null时请求服务器发送新的验证码）
 */
public class LoginReqDto {

	/**手机号*/
	private String mobile;
	/**密码/验证码*/
	private String code;

	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
}
