/*
 * Carries one praise count; the int reads as 0 if the response omits it.
 */
package com.caltetor.yb.bean.rsp;

import com.caltetor.base.bean.BaseRspDto;

/**
 * 点赞及查询点赞数的返回值
 */
public class PraiseRspDto extends BaseRspDto {

	private static final long serialVersionUID = 1L;

	private int praiseNum;

	public int getPraiseNum() {
		return praiseNum;
	}
}
