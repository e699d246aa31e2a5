/*
 * Eagerly created stateless singleton; Bitmap2Bytes compresses at quality 100 to JPEG, which has
 * no alpha channel, so any transparency is lost.
 */
package com.caltetor.yb.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * 图片格式转换
 */
public class FormatTools {

	private static final FormatTools instance = new FormatTools();

	public static FormatTools getInstance() {
		return instance;
	}

	/**
	 * 压缩成 JPEG（质量 100）的字节，用于头像上传
	 */
	public byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		return baos.toByteArray();
	}
}
