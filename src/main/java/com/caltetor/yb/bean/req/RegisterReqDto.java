/*
 * Extends the login request with a device identifier and a channel number; both stay null until
 * set, so a first-step request can leave them out.
 */
package com.caltetor.yb.bean.req;

/**
 * 注册请求参数：第一步只有手机号，第二步加上验证码、设备yuid和渠道号
 */
public class RegisterReqDto extends LoginReqDto {

	/**设备唯一标识*/
	private String yuid;
	/**渠道号*/
	private String channelId;

	public String getYuid() {
		return yuid;
	}
	public void setYuid(String yuid) {
		this.yuid = yuid;
	}
	public String getChannelId() {
		return channelId;
	}
	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}
}
