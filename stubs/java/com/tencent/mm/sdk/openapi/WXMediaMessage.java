// Stand-in for the old WeChat SDK (com.tencent.mm.sdk.openapi.WXMediaMessage, not served by any registry).
package com.tencent.mm.sdk.openapi;

/**
 * 多媒体消息：标题、描述、缩略图数据和媒体对象。
 */
public class WXMediaMessage {
	public String title;
	public String description;
	public byte[] thumbData;
	public IMediaObject mediaObject;

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}

	/** 消息里的媒体对象 */
	public interface IMediaObject {
	}
}
