/*
 * Metadata sent with an upload: a free-form purpose string and a media type string; neither value
 * is checked here, so the receiving side decides what is accepted.
 */
package com.caltetor.yb.bean.req;

import com.caltetor.base.bean.BaseReqDto;

/**
 * 上传文件的metadata：用途（avatar、drawing message、preview）和媒体类型
 */
public class UploadFileReqDto extends BaseReqDto {

	private static final long serialVersionUID = 1L;
	/**文件用途*/
	private String type;
	/**媒体类型，如image/png*/
	private String mediaType;

	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getMediaType() {
		return mediaType;
	}
	public void setMediaType(String mediaType) {
		this.mediaType = mediaType;
	}
}
