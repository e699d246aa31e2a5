/*
 * One asset entry holding an int file id, readable only through its getter.
 */
package com.caltetor.yb.bean.rsp;

import java.io.Serializable;

/**
 * 素材库中的一个素材：图片文件id
 */
public class AssetItemRspDto implements Serializable {

	private static final long serialVersionUID = 1L;
	/**素材图片文件id*/
	private int fileId;

	public int getFileId() {
		return fileId;
	}
}
