// Stand-in for xUtils 2 (com.lidroid.xutils.http.client.HttpRequest, not served by any registry).
package com.lidroid.xutils.http.client;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;

import java.net.URI;

/**
 * 任意方法的 Apache HttpClient 请求，可带请求体。
 */
public class HttpRequest extends HttpEntityEnclosingRequestBase {
	private final HttpMethod method;

	public HttpRequest(HttpMethod method, String uri) {
		this.method = method;
		setURI(URI.create(uri));
	}

	@Override
	public String getMethod() {
		return method.name();
	}

	/**
	 * Only GET and POST; xUtils also has PUT, DELETE and others.
	 */
	public enum HttpMethod {
		GET, POST
	}
}
