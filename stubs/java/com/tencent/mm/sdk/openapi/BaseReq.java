// Stand-in for the old WeChat SDK (com.tencent.mm.sdk.openapi.BaseReq, not served by any registry).
package com.tencent.mm.sdk.openapi;

/**
 * 发给微信的请求；transaction 标识这次请求。
 */
public abstract class BaseReq {
	public String transaction;
}
