// Stand-in for xUtils 2 (com.lidroid.xutils.exception.HttpException, not served by any registry).
package com.lidroid.xutils.exception;

/**
 * 请求失败：网络错误（cause）或 HTTP 错误状态（message 为状态码和原因）。
 */
public class HttpException extends Exception {
	/**
	 * Keeps no exception code, unlike xUtils.
	 */
	private static final long serialVersionUID = 1L;

	public HttpException(String detailMessage) {
		super(detailMessage);
	}

	public HttpException(Throwable throwable) {
		super(throwable);
	}
}
