// Stand-in for the old WeChat SDK (com.tencent.mm.sdk.openapi.WXAPIFactory, not served by any registry):
// plays the WeChat app, which counts as installed and keeps the last request sent to it.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

/**
 * 创建 IWXAPI；lastRequest() 返回最后发给“微信”的请求。
 */
public class WXAPIFactory {
	private static volatile BaseReq lastRequest;

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return true;
			}

			@Override
			public boolean isWXAppInstalled() {
				// Always true here; the real SDK checks for WeChat.
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				lastRequest = req;
				return true;
			}
		};
	}

	public static BaseReq lastRequest() {
		return lastRequest;
	}
}
