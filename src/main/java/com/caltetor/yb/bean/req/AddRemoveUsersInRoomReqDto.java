package com.caltetor.yb.bean.req;

import com.caltetor.base.bean.BaseReqDto;

/**
 * 向服务器添加或删除room用户的请求类的参数类
 * 
 */
public class AddRemoveUsersInRoomReqDto  extends BaseReqDto {
	/**序列化版本号*/
	private static final long serialVersionUID = 1L;
	/**联系人Id数组*/
	private int[] contactIds;
	/**用户status（添加/删除）*/
	private int status;
	
	/**
	 * 获取联系人Id数组
	 * @return		联系人Id数组
	 */
	public int[] getContactIds() {
		return contactIds;
	}
	
	/**
	 * 设置联系人Id数组
	 * @param contactIds	联系人Id数组
	 */
	public void setContactIds(int[] contactIds) {
		this.contactIds = contactIds;
	}
	
	/**
	 * 获取状态
	 * @return	状态
	 */
	public int getStatus() {
		return status;
	}
	
	/**
	 * 设置状态
	 * @param status	状态
	 */
	public void setStatus(int status) {
		// Whether this means add or remove is decided by the receiving server. The value is sent
		// as given.
		this.status = status;
	}
}
