// Stand-in for the old WeChat SDK (com.tencent.mm.sdk.openapi.WXWebpageObject, not served by any registry).
package com.tencent.mm.sdk.openapi;

/**
 * 网页媒体对象。
 */
public class WXWebpageObject implements WXMediaMessage.IMediaObject {
	public String webpageUrl;
}
