/*
 * Empty response body; only the fields inherited from BaseRspDto apply.
 */
package com.caltetor.yb.bean.rsp;

import com.caltetor.base.bean.BaseRspDto;

/**
 * 修改密码的返回值
 */
public class ModifyPwdRspDto extends BaseRspDto {

	private static final long serialVersionUID = 1L;
}
