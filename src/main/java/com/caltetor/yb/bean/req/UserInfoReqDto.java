/*
 * Profile update request; every field is a reference type, so each one can be left null
 * independently and a single request may change only some of them.
 */
package com.caltetor.yb.bean.req;

import com.caltetor.base.bean.BaseReqDto;

/**
 * 修改个人资料的请求参数；未设置（null）的字段表示不修改
 */
public class UserInfoReqDto extends BaseReqDto {

	private static final long serialVersionUID = 1L;
	/**
	 * Nickname and email are stored exactly as passed, with no trimming or format checks in this
	 * class.
	 */
	private String nickname;
	private String email;
	/**头像文件id*/
	private Long avatarId;
	/**性别：M/F*/
	private String gender;
	/**个性签名*/
	private String signature;

	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public Long getAvatarId() {
		return avatarId;
	}
	public void setAvatarId(Long avatarId) {
		this.avatarId = avatarId;
	}
	public String getGender() {
		return gender;
	}
	public void setGender(String gender) {
		this.gender = gender;
	}
	public String getSignature() {
		return signature;
	}
	public void setSignature(String signature) {
		this.signature = signature;
	}
}
