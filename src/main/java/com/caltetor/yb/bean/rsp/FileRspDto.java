/*
 * File reference returned by the server: a nullable Long id and a download address, with getters
 * only.
 */
package com.caltetor.yb.bean.rsp;

import com.caltetor.base.bean.BaseRspDto;

/**
 * 文件信息：文件id和下载地址
 */
public class FileRspDto extends BaseRspDto {

	private static final long serialVersionUID = 1L;
	/**文件id*/
	private Long fileId;
	/**文件下载地址*/
	private String url;

	public Long getFileId() {
		return fileId;
	}
	public String getUrl() {
		return url;
	}
}
