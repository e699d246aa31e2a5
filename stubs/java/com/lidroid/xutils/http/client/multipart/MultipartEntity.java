// Stand-in for xUtils 2 (com.lidroid.xutils.http.client.multipart.MultipartEntity, not served by any
// registry): handed on to httpmime's MultipartEntity.
package com.lidroid.xutils.http.client.multipart;

/**
 * multipart/form-data 请求体。
 */
@SuppressWarnings("deprecation")
public class MultipartEntity extends org.apache.http.entity.mime.MultipartEntity {
}
