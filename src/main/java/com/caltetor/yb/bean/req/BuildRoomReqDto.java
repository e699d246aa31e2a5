/*
 * Request body for creating a room. It adds a description and an integer type to the fields
 * inherited from UpdateRoomReqDto and keeps serialVersionUID at 1 for serialization.
 */
package com.caltetor.yb.bean.req;

/**
 * 创建room的请求参数：在名称、头像、背景之外加上描述和类型（0为个人Yo，1为公开团队）
 */
public class BuildRoomReqDto extends UpdateRoomReqDto {

	private static final long serialVersionUID = 1L;
	/**room描述*/
	private String description;
	/**room类型*/
	private int type;

	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
}
