/*
 * One asset library: two int ids with getters only, so their values come from deserialization and
 * read 0 when missing.
 */
package com.caltetor.yb.bean.rsp;

import java.io.Serializable;

/**
 * 素材库（贴图）：素材库id和预览图文件id
 */
public class AssetRspDto implements Serializable {

	private static final long serialVersionUID = 1L;
	/**素材库id*/
	private int assetId;
	/**预览图文件id*/
	private int previewId;

	public int getAssetId() {
		return assetId;
	}
	public int getPreviewId() {
		return previewId;
	}
}
