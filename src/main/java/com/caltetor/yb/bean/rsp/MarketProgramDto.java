/*
 * Read-only market program entry; avatarId is a primitive long, so an absent value reads as 0
 * rather than the null seen in the Long ids elsewhere.
 */
package com.caltetor.yb.bean.rsp;

import java.io.Serializable;

/**
 * 市场节目：标题、描述（"分享图片地址#分享文字"）、H5页面地址、分享地址和头像文件id
 */
public class MarketProgramDto implements Serializable {

	private static final long serialVersionUID = 1L;
	/**标题*/
	private String title;
	/**描述*/
	private String description;
	/**节目H5页面地址*/
	private String contentUrl;
	/**分享地址*/
	private String shareUrl;
	/**头像文件id*/
	private long avatarId;

	public String getTitle() {
		return title;
	}
	public String getDescription() {
		return description;
	}
	public String getContentUrl() {
		return contentUrl;
	}
	public String getShareUrl() {
		return shareUrl;
	}
	public long getAvatarId() {
		return avatarId;
	}
}
