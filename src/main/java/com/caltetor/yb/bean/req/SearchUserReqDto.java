/*
 * Carries an array of phone numbers to search; the setter keeps the caller's array reference
 * rather than a copy.
 */
package com.caltetor.yb.bean.req;

import com.caltetor.base.bean.BaseReqDto;

/**
 * 按手机号搜索用户的请求参数
 */
public class SearchUserReqDto extends BaseReqDto {

	private static final long serialVersionUID = 1L;
	/**手机号参数数组*/
	private String[] mobiles;

	public String[] getMobiles() {
		return mobiles;
	}
	public void setMobiles(String[] mobiles) {
		this.mobiles = mobiles;
	}
}
