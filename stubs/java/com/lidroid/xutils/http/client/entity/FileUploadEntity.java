// Stand-in for xUtils 2 (com.lidroid.xutils.http.client.entity.FileUploadEntity, not served by any
// registry): a file body, handed on to httpcore's FileEntity.
package com.lidroid.xutils.http.client.entity;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.FileEntity;

import java.io.File;

/**
 * 以文件内容为请求体。
 */
public class FileUploadEntity extends FileEntity {

	public FileUploadEntity(File file, String contentType) {
		super(file, ContentType.create(contentType));
	}
}
