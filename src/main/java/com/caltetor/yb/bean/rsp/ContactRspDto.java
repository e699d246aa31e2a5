/*
 * A contact record that adds where the contact was added from, plus user and contact creation and
 * modification times, to BaseContactsRspDto. equals and hashCode both start from the base class
 * and then cover the same five added fields in the same order, so the two stay consistent. A null
 * field matches only another null. toString appends these fields to the base class's text.
 */
package com.caltetor.yb.bean.rsp;

import java.util.Date;

/**
 * 联系人界面的Contacts中封装各个Contacts生成的bean类
 * <br>
 * 
 */
public class ContactRspDto extends BaseContactsRspDto {

	/**序列化版本*/
	private static final long serialVersionUID = 1L;
	/**添加来源*/
	private String addedFrom;
	/**用户创建时间*/
	private Date userCreated;
	/**用户修改时间*/
	private Date userModified;
	/**联系人创建时间*/
	private Date contactCreated;
	/**联系人修改时间*/
	private Date contactModified;
	
	public String getAddedFrom() {
		return addedFrom;
	}
	public void setAddedFrom(String addedFrom) {
		this.addedFrom = addedFrom;
	}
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
	 * Each field folds in as result = 31 * result + fieldHash, with null counting as 0 and int
	 * overflow simply wrapping. When all five fields are null, the result is the base hash times
	 * 31^5.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + ((addedFrom == null) ? 0 : addedFrom.hashCode());
		result = prime * result + ((contactCreated == null) ? 0 : contactCreated.hashCode());
		result = prime * result + ((contactModified == null) ? 0 : contactModified.hashCode());
		result = prime * result + ((userCreated == null) ? 0 : userCreated.hashCode());
		result = prime * result + ((userModified == null) ? 0 : userModified.hashCode());
		return result;
	}
	/**
	 * Base fields are checked first. The getClass test means a subclass instance never equals a
	 * ContactRspDto. The Dates must match to the millisecond.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		ContactRspDto other = (ContactRspDto) obj;
		if (addedFrom == null) {
			if (other.addedFrom != null)
				return false;
		} else if (!addedFrom.equals(other.addedFrom))
			return false;
		if (contactCreated == null) {
			if (other.contactCreated != null)
				return false;
		} else if (!contactCreated.equals(other.contactCreated))
			return false;
		if (contactModified == null) {
			if (other.contactModified != null)
				return false;
		} else if (!contactModified.equals(other.contactModified))
			return false;
		if (userCreated == null) {
			if (other.userCreated != null)
				return false;
		} else if (!userCreated.equals(other.userCreated))
			return false;
		if (userModified == null) {
			if (other.userModified != null)
				return false;
		} else if (!userModified.equals(other.userModified))
			return false;
		return true;
	}
	
	/**
	 * The base class text and this class's text are joined with no separator between them.
	 */
	@Override
	public String toString() {
		return super.toString()+"ContactRspDto [addedFrom=" + addedFrom + ", userCreated=" + userCreated + ", userModified=" + userModified + ", contactCreated=" + contactCreated
				+ ", contactModified=" + contactModified + "]";
	}
	
	
}
