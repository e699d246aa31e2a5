/*
 * Read-only system message entry; status is a primitive int, so a message whose status is missing
 * from the data reads as 0, the same value as a read one.
 */
package com.caltetor.yb.bean.rsp;

import java.io.Serializable;

/**
 * 系统消息
 */
public class SysmessageRspDto implements Serializable {

	private static final long serialVersionUID = 1L;
	/**系统消息id*/
	private Long sysMsgId;
	/**图标文件id*/
	private Long iconId;
	/**状态：1未读，0已读*/
	private int status;
	/**标题*/
	private String title;
	/**详情页地址，为null时没有详情页*/
	private String contentUrl;

	public Long getSysMsgId() {
		return sysMsgId;
	}
	public Long getIconId() {
		return iconId;
	}
	public int getStatus() {
		return status;
	}
	public String getTitle() {
		return title;
	}
	public String getContentUrl() {
		return contentUrl;
	}
}
