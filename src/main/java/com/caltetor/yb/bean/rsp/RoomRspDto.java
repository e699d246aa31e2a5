/*
 * Room record that, unlike most response DTOs here, has a setter for every field, so it can be
 * built or patched locally; it nests a RoomUserRspDto for the current user's membership.
 */
package com.caltetor.yb.bean.rsp;

import com.caltetor.base.bean.BaseRspDto;

import java.util.Date;

/**
 * room信息（type 0为个人Yo，1为公开团队），user为当前用户在该room中的成员关系
 */
public class RoomRspDto extends BaseRspDto {

	private static final long serialVersionUID = 1L;
	/**
	 * Ids are nullable Longs, so a room without an avatar, background or preview can leave those
	 * null instead of 0.
	 */
	private Long roomId;
	/**创建者id*/
	private Long ownerId;
	/**头像文件id*/
	private Long avatarId;
	/**背景图文件id*/
	private Long bgImageId;
	/**最新画作的预览图文件id*/
	private Long previewId;
	private String name;
	private String description;
	/**room类型*/
	private int type;
	/**
	 * Like type, status is a primitive int and reads as 0 when never set; this class does not
	 * interpret its values.
	 */
	private int status;
	private Date created;
	/**最后修改时间，用作增量获取的起点*/
	private Date modified;
	/**当前用户的成员关系*/
	private RoomUserRspDto user;

	public Long getRoomId() {
		return roomId;
	}
	public void setRoomId(Long roomId) {
		this.roomId = roomId;
	}
	public Long getOwnerId() {
		return ownerId;
	}
	public void setOwnerId(Long ownerId) {
		this.ownerId = ownerId;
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
	public Long getPreviewId() {
		return previewId;
	}
	public void setPreviewId(Long previewId) {
		this.previewId = previewId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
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
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public Date getCreated() {
		return created;
	}
	public void setCreated(Date created) {
		this.created = created;
	}
	public Date getModified() {
		return modified;
	}
	public void setModified(Date modified) {
		this.modified = modified;
	}
	/**
	 * Null whenever no membership object was attached, so check it before reading unread counts or
	 * status.
	 */
	public RoomUserRspDto getUser() {
		return user;
	}
	public void setUser(RoomUserRspDto user) {
		this.user = user;
	}
}
