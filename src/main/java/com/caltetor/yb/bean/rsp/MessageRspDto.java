/*
 * Read-only message record with nullable Long ids; getCreated returns the stored Date object
 * itself, so a caller that mutates it also changes this DTO.
 */
package com.caltetor.yb.bean.rsp;

import java.io.Serializable;
import java.util.Date;

/**
 * room中的一条消息
 */
public class MessageRspDto implements Serializable {

	private static final long serialVersionUID = 1L;
	/**消息内容*/
	private String content;
	/**消息id*/
	private Long msgId;
	/**画作JSON文件id*/
	private Long fileId;
	/**画作预览图文件id*/
	private Long previewId;
	/**发送时间*/
	private Date created;

	public String getContent() {
		return content;
	}
	public Long getMsgId() {
		return msgId;
	}
	public Long getFileId() {
		return fileId;
	}
	public Long getPreviewId() {
		return previewId;
	}
	public Date getCreated() {
		return created;
	}
}
