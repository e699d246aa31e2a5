/*
 * Read-only user profile; besides flat fields it nests a UserProfileDto and a RoomUserRspDto, and
 * either nested object stays null when the data does not carry it.
 */
package com.caltetor.yb.bean.rsp;

import com.caltetor.base.bean.BaseRspDto;

/**
 * 用户资料；stats为粉丝数和联系人数，roomUser为该用户在room中的成员关系（room成员列表中返回）
 */
public class UserInfoRspDto extends BaseRspDto {

	private static final long serialVersionUID = 1L;
	private int userId;
	private String nickname;
	/**个性签名*/
	private String signature;
	/**性别：M/F*/
	private String gender;
	private String mobile;
	/**头像文件id*/
	private Long avatarId;
	/**
	 * Both nested objects are handed out as the same instances held here, not copies.
	 */
	private UserProfileDto stats;
	private RoomUserRspDto roomUser;

	public int getUserId() {
		return userId;
	}
	public String getNickname() {
		return nickname;
	}
	public String getSignature() {
		return signature;
	}
	public String getGender() {
		return gender;
	}
	public String getMobile() {
		return mobile;
	}
	public Long getAvatarId() {
		return avatarId;
	}
	public UserProfileDto getStats() {
		return stats;
	}
	public RoomUserRspDto getRoomUser() {
		return roomUser;
	}
}
