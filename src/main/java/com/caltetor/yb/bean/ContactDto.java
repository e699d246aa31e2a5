/*
 * Holds one phone-book entry. ContactListAdapter reads the display name and phone number, while
 * the contact id and photo id are only stored through their setters.
 */
package com.caltetor.yb.bean;

/**
 * 手机通讯录中的一条联系人记录
 */
public class ContactDto {

	/**联系人姓名*/
	private String displayName;
	/**电话号码*/
	private String phoneNum;
	/**通讯录中的联系人id*/
	private Long contactId;
	/**头像id*/
	private Long photoId;

	public String getDisplayName() {
		return displayName;
	}
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	public String getPhoneNum() {
		return phoneNum;
	}
	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}
	public void setContactId(Long contactId) {
		this.contactId = contactId;
	}
	public void setPhotoId(Long photoId) {
		this.photoId = photoId;
	}
}
