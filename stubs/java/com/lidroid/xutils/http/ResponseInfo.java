// Stand-in for xUtils 2 (com.lidroid.xutils.http.ResponseInfo, not served by any registry).
package com.lidroid.xutils.http;

/**
 * 请求结果：result 为响应体。
 */
public final class ResponseInfo<T> {
	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
