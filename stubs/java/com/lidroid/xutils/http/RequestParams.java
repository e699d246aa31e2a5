// Stand-in for xUtils 2 (com.lidroid.xutils.http.RequestParams, not served by any registry).
package com.lidroid.xutils.http;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.message.BasicHeader;

import java.util.ArrayList;
import java.util.List;

/**
 * 请求参数：请求头和请求体。
 */
public class RequestParams {
	private final List<Header> headers = new ArrayList<Header>();
	private String contentType;
	private HttpEntity bodyEntity;

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public void setBodyEntity(HttpEntity bodyEntity) {
		this.bodyEntity = bodyEntity;
	}

	public void addHeader(String name, String value) {
		headers.add(new BasicHeader(name, value));
	}

	/** Content-Type（若已设置）在前，其后为 addHeader 加入的头 */
	public Header[] getHeaders() {
		List<Header> all = new ArrayList<Header>();
		if (contentType != null) {
			all.add(new BasicHeader("Content-Type", contentType));
		}
		all.addAll(headers);
		return all.toArray(new Header[0]);
	}

	public HttpEntity getEntity() {
		return bodyEntity;
	}
}
