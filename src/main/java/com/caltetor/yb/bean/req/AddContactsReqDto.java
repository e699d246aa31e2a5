package com.caltetor.yb.bean.req;

import com.caltetor.base.bean.BaseReqDto;

/**
 * 添加新联系人中的用于封装请求服务器（发现朋友等，添加新联系人）的数据的类
 * <br>
 * 
 */
public class AddContactsReqDto extends BaseReqDto {

	
	/**序列化版本号*/
	private static final long serialVersionUID = 1L;
	/**yo id*/
	public static final String FROM_YO_ID = "yoid";
	/**email*/
	public static final String FROM_EMAIL = "email";
	/**手机号*/
	public static final String FROM_MOBILE = "mobile";
	/**通信录*/
	public static final String FROM_CONTACT_BOOK = "addressbook";
	/**二维码*/
	public static final String FROM_QRCODE = "qrcode";
	/**Room*/
	public static final String FROM_ROOM = "room";
	/**推荐用户*/
	public static final String FROM_RECOMMENDED = "recommended";
	
	/**手机号参数数组*/
	private String[] mobiles;
	/**email参数数组*/
	private String[] emails;
	/**添加来源*/
	private String addedFrom;
	
	/**
	 * 获取手机号码数组
	 * <br>
	 * @return		手机号码数组
	 */
	public String[] getMobiles() {
		// The array is returned as stored, not copied.
		return mobiles;
	}
	
	/**
	 * 设置手机号码数组
	 * <br>
	 * @param mobiles	手机号码数组
	 */
	public void setMobiles(String[] mobiles) {
		this.mobiles = mobiles;
	}
	
	/**
	 * 获取Email的数组
	 * <br>
	 * @return	Email的数组
	 */
	public String[] getEmails() {
		return emails;
	}
	
	/**
	 * 设置Email的数组
	 * <br>
	 * @param emails	Email的数组
	 */
	public void setEmails(String[] emails) {
		this.emails = emails;
	}
	
	/**
	 * 获取添加来源
	 * <br>
	 * @return		添加来源
	 */
	public String getAddedFrom() {
		return addedFrom;
	}

	/**
	 * 设置添加来源
	 * <br>
	 * @param addedFrom  添加来源
	 */
	public void setAddedFrom(String addedFrom) {
		// Expected values are the FROM_* constants of this class, such as "qrcode" or "room".
		this.addedFrom = addedFrom;
	}
}
