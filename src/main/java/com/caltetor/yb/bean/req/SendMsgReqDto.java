/*
 * Request body for posting a message: an int type that reads 0 when unset, plus two Long file ids
 * that stay null unless the caller assigns them.
 */
package com.caltetor.yb.bean.req;

import com.caltetor.base.bean.BaseReqDto;

/**
 * 向room发送消息（画作）的请求参数
 */
public class SendMsgReqDto extends BaseReqDto {

	private static final long serialVersionUID = 1L;
	/**消息类型*/
	private int type;
	/**画作JSON文件id*/
	private Long fileId;
	/**预览图文件id*/
	private Long previewId;

	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public Long getFileId() {
		return fileId;
	}
	public void setFileId(Long fileId) {
		this.fileId = fileId;
	}
	public Long getPreviewId() {
		return previewId;
	}
	public void setPreviewId(Long previewId) {
		this.previewId = previewId;
	}
}
