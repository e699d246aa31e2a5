/*
 * A contact returned from a search. It adds user and contact creation and modification times, a
 * beingAddedFrom source and two relationship flags to BaseContactsRspDto. It does not override
 * equals, hashCode or toString, so those come from its base. Both flags default to false until
 * their setters are called.
 */
package com.caltetor.yb.bean.rsp;

import java.util.Date;

/**
 * 联系人搜索返回值类
 * <br>
 * 
 */
public class RecommendContactRspDto extends BaseContactsRspDto{

	/**序列化版本*/
	private static final long serialVersionUID = 1L;
	
	/**用户创建时间*/
	private Date userCreated;
	/**用户修改时间*/
	private Date userModified;
	/**联系人创建时间*/
	private Date contactCreated;
	/**联系人修改时间*/
	private Date contactModified;
	
	/**联系人是否关联*/
	private boolean isContactOf;
	/**添加来源*/
	private String beingAddedFrom;
	/**是否是我的联系人*/
	private boolean isMyContact;
	
	public Date getUserCreated() {
		return userCreated;
	}
	public void setUserCreated(Date userCreated) {
		this.userCreated = userCreated;
	}
	public Date getUserModified() {
		return userModified;
	}
	public void setUserModified(Date userModified) {
		this.userModified = userModified;
	}
	public Date getContactCreated() {
		return contactCreated;
	}
	public void setContactCreated(Date contactCreated) {
		this.contactCreated = contactCreated;
	}
	public Date getContactModified() {
		return contactModified;
	}
	public void setContactModified(Date contactModified) {
		this.contactModified = contactModified;
	}
	/**
	 * The boolean getters are named isContactOf and isMyContact, and their setters carry the
	 * matching setIs prefix.
	 */
	public boolean isContactOf() {
		return isContactOf;
	}
	public void setIsContactOf(boolean isContactOf) {
		this.isContactOf = isContactOf;
	}
	public String getBeingAddedFrom() {
		return beingAddedFrom;
	}
	public void setBeingAddedFrom(String beingAddedFrom) {
		this.beingAddedFrom = beingAddedFrom;
	}
	public boolean isMyContact() {
		return isMyContact;
	}
	public void setIsMyContact(boolean isMyContact) {
		this.isMyContact = isMyContact;
	}



}
