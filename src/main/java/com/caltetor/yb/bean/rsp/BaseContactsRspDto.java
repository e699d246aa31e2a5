/*
 * Shared contact and user fields with value-based equality: equals and hashCode both cover all ten
 * fields, including the two client-computed pinyin fields, so two records for the same user
 * compare unequal until their pinyin strings are filled the same way.
 */
package com.caltetor.yb.bean.rsp;

import java.io.Serializable;
import java.util.Objects;

/**
 * 联系人/用户的公共字段；nameHeadLetter和nameWholeLetter是客户端按拼音排序用的，不来自服务器
 */
public class BaseContactsRspDto implements Serializable {

	private static final long serialVersionUID = 1L;
	private int userId;
	private String nickname;
	/**头像文件id*/
	private Long avatarId;
	private String email;
	private String gender;
	private String birthday;
	private String mobile;
	/**个性签名*/
	private String signature;
	/**姓名拼音首字母*/
	private String nameHeadLetter;
	/**姓名全拼*/
	private String nameWholeLetter;

	public int getUserId() {
		return userId;
	}
	public void setUserId(int userId) {
		this.userId = userId;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public Long getAvatarId() {
		return avatarId;
	}
	public void setAvatarId(Long avatarId) {
		this.avatarId = avatarId;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getGender() {
		return gender;
	}
	public void setGender(String gender) {
		this.gender = gender;
	}
	public String getBirthday() {
		return birthday;
	}
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getSignature() {
		return signature;
	}
	public void setSignature(String signature) {
		this.signature = signature;
	}
	public String getNameHeadLetter() {
		return nameHeadLetter;
	}
	public void setNameHeadLetter(String nameHeadLetter) {
		this.nameHeadLetter = nameHeadLetter;
	}
	public String getNameWholeLetter() {
		return nameWholeLetter;
	}
	public void setNameWholeLetter(String nameWholeLetter) {
		this.nameWholeLetter = nameWholeLetter;
	}

	/**
	 * Hashes exactly the fields equals compares, so equal objects get equal hashes; every field is
	 * mutable, so changing one after using the object as a HashMap key or HashSet element leaves
	 * it under its old hash.
	 */
	@Override
	public int hashCode() {
		return Objects.hash(userId, nickname, avatarId, email, gender, birthday, mobile, signature,
				nameHeadLetter, nameWholeLetter);
	}
	/**
	 * Requires the exact same runtime class, so a subclass instance never equals a plain
	 * BaseContactsRspDto even with identical fields; userId is compared with == and the nine
	 * reference fields with the null-safe Objects.equals, so two nulls count as equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		BaseContactsRspDto other = (BaseContactsRspDto) obj;
		return userId == other.userId && Objects.equals(nickname, other.nickname)
				&& Objects.equals(avatarId, other.avatarId) && Objects.equals(email, other.email)
				&& Objects.equals(gender, other.gender) && Objects.equals(birthday, other.birthday)
				&& Objects.equals(mobile, other.mobile) && Objects.equals(signature, other.signature)
				&& Objects.equals(nameHeadLetter, other.nameHeadLetter)
				&& Objects.equals(nameWholeLetter, other.nameWholeLetter);
	}
	/**
	 * Prints every field and shows nulls as the text null, so userId 7 with no nickname starts as
	 * "BaseContactsRspDto [userId=7, nickname=null".
	 */
	@Override
	public String toString() {
		return "BaseContactsRspDto [userId=" + userId + ", nickname=" + nickname + ", avatarId=" + avatarId
				+ ", email=" + email + ", gender=" + gender + ", birthday=" + birthday + ", mobile=" + mobile
				+ ", signature=" + signature + ", nameHeadLetter=" + nameHeadLetter + ", nameWholeLetter="
				+ nameWholeLetter + "]";
	}
}
