// Stand-in for xUtils 2 (com.lidroid.xutils.http.client.multipart.content.FileBody, not served by any
// registry): handed on to httpmime's FileBody.
package com.lidroid.xutils.http.client.multipart.content;

import java.io.File;

/**
 * multipart 中的文件部分。
 */
public class FileBody extends org.apache.http.entity.mime.content.FileBody {

	public FileBody(File file) {
		super(file);
	}
}
