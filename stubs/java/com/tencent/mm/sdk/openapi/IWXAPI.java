// Stand-in for the old WeChat SDK (com.tencent.mm.sdk.openapi.IWXAPI, not served by any registry).
package com.tencent.mm.sdk.openapi;

/**
 * 微信接口，由 WXAPIFactory 创建。
 */
public interface IWXAPI {

	boolean registerApp(String appId);

	boolean isWXAppInstalled();

	boolean sendReq(BaseReq req);
}
