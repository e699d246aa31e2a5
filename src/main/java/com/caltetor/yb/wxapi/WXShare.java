/*
 * Sends a webpage link to a WeChat chat or the timeline through the given IWXAPI, with a title, a
 * description and a JPEG thumbnail no longer than 150px on its longer side.
 */
package com.caltetor.yb.wxapi;

import android.graphics.Bitmap;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.ByteArrayOutputStream;

/**
 * 微信分享：把网页链接（带缩略图）发到微信好友会话或朋友圈
 */
public class WXShare {
	/** 缩略图最长边（像素） */
	private static final int THUMB_SIZE = 150;

	/**
	 * @param toTimeline true 发到朋友圈，false 发给好友
	 */
	public static void sendWebImageToWX(IWXAPI api, Bitmap thumb, boolean toTimeline, String webpageUrl,
			String title, String description) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = webpageUrl;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = description;
		// Never upscales: 600x300 gives scale 0.25 and 150x75, while 100x80 keeps scale 1.
		float scale = Math.min(1f, (float) THUMB_SIZE / Math.max(thumb.getWidth(), thumb.getHeight()));
		// Both sides stay at least 1px, since createScaledBitmap rejects zero sizes.
		Bitmap small = Bitmap.createScaledBitmap(thumb, Math.max(1, Math.round(thumb.getWidth() * scale)),
				Math.max(1, Math.round(thumb.getHeight() * scale)), true);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		small.compress(Bitmap.CompressFormat.JPEG, 85, out);
		msg.thumbData = out.toByteArray();

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time makes the transaction tag different for each call.
		req.transaction = "webpage" + System.currentTimeMillis();
		req.message = msg;
		req.scene = toTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		api.sendReq(req);
	}
}
