/*
 * Per-user membership row for one room, mutable through setters; userId is a primitive int while
 * roomId is a nullable Long, so a missing room id reads as null but a missing user id reads as 0.
 */
package com.caltetor.yb.bean.rsp;

import java.io.Serializable;
import java.util.Date;

/**
 * 用户在room中的成员关系（关注/邀请状态、未读数）
 */
public class RoomUserRspDto implements Serializable {

	private static final long serialVersionUID = 1L;
	/**用户id*/
	private int userId;
	/**room id*/
	private Long roomId;
	/**最后阅读时间*/
	private Date lastRead;
	/**未读消息数*/
	private int unreadCount;
	/**状态：0已加入/关注，1被邀请*/
	private int status;
	/**
	 * The setters for created, modified and lastRead keep the passed Date reference without
	 * copying, so later changes to that Date show through here.
	 */
	private Date created;
	private Date modified;

	public int getUserId() {
		return userId;
	}
	public void setUserId(int userId) {
		this.userId = userId;
	}
	public Long getRoomId() {
		return roomId;
	}
	public void setRoomId(Long roomId) {
		this.roomId = roomId;
	}
	public Date getLastRead() {
		return lastRead;
	}
	public void setLastRead(Date lastRead) {
		this.lastRead = lastRead;
	}
	public int getUnreadCount() {
		return unreadCount;
	}
	public void setUnreadCount(int unreadCount) {
		this.unreadCount = unreadCount;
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
}
