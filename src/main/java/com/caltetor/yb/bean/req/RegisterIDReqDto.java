/*
 * Request body carrying a device type code and a push registration id, sent along with whatever
 * the BaseReqDto parent adds.
 */
package com.caltetor.yb.bean.req;

import com.caltetor.base.bean.BaseReqDto;

/**
 * 绑定/解绑推送设备（JPush registration id）的请求参数
 */
public class RegisterIDReqDto extends BaseReqDto {

	private static final long serialVersionUID = 1L;
	/**设备类型*/
	private int type;
	/**推送注册id*/
	private String deviceId;

	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getDeviceId() {
		return deviceId;
	}
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
}
