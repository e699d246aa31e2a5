// Stand-in for the old WeChat SDK (com.tencent.mm.sdk.openapi.SendMessageToWX, not served by any registry).
package com.tencent.mm.sdk.openapi;

/**
 * 发送消息到微信。
 */
public final class SendMessageToWX {

	private SendMessageToWX() {
	}

	/** 发送请求：scene 为好友会话或朋友圈 */
	public static class Req extends BaseReq {
		public static final int WXSceneSession = 0;
		public static final int WXSceneTimeline = 1;

		public WXMediaMessage message;
		public int scene;
	}
}
