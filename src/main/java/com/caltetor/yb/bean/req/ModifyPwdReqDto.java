/*
 * Password-change request body that adds the new password to the fields of BaseReqDto, with a
 * fixed serialVersionUID.
 */
package com.caltetor.yb.bean.req;

import com.caltetor.base.bean.BaseReqDto;

/**
 * 修改密码请求参数
 */
public class ModifyPwdReqDto extends BaseReqDto {

	private static final long serialVersionUID = 1L;
	/**新密码*/
	private String newPwd;

	public String getNewPwd() {
		return newPwd;
	}
	public void setNewPwd(String newPwd) {
		this.newPwd = newPwd;
	}
}
