/*
 * Update request for a room's name, avatar and background image; the Long ids and String name can
 * each be null on their own, so one request can change any subset.
 */
package com.caltetor.yb.bean.req;

import com.caltetor.base.bean.BaseReqDto;

/**
 * 修改room（名称、头像、背景）的请求参数；未设置（null）的字段表示不修改
 */
public class UpdateRoomReqDto extends BaseReqDto {

	private static final long serialVersionUID = 1L;
	/**room名称*/
	private String name;
	/**头像文件id*/
	private Long avatarId;
	/**背景图文件id*/
	private Long bgImageId;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public Long getAvatarId() {
		return avatarId;
	}
	public void setAvatarId(Long avatarId) {
		this.avatarId = avatarId;
	}
	public Long getBgImageId() {
		return bgImageId;
	}
	public void setBgImageId(Long bgImageId) {
		this.bgImageId = bgImageId;
	}
}
