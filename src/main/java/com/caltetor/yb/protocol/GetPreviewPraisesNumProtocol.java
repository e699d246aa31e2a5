/*
 * Fetches the praise count for one message with an HTTP GET through XutilsProtocol. Unlike the
 * other Xutils-based protocols here, it builds the XutilsProtocol once, in the constructor, and
 * each request only replaces its URL. The URL is formatted from the logged-in user's id and token
 * and the message id. The handler is notified under the preview-praise-number message code.
 */
package com.caltetor.yb.protocol;

import android.os.Handler;

import com.lidroid.xutils.http.client.HttpRequest;
import com.caltetor.base.http.XutilsProtocol;
import com.caltetor.yb.bean.rsp.PraiseRspDto;
import com.caltetor.yb.constants.Constants;
import com.caltetor.yb.user.UserInfo;

public class GetPreviewPraisesNumProtocol implements BaseProtocol{
	private XutilsProtocol<PraiseRspDto> protocol;
	
	/**
	 * Defaults to 0 and is sent as is if setParams is not called.
	 */
	private int msgId;
	
	public void setParams(int msgId) {
		this.msgId = msgId;
	}
	
	/**
	 * Because the protocol exists from construction on, getResult does not depend on request
	 * having run.
	 */
	public GetPreviewPraisesNumProtocol() {
		protocol = new XutilsProtocol<PraiseRspDto>();
		protocol.setHttpMethod(HttpRequest.HttpMethod.GET);
	}
	
	@Override
	public void request(Handler mHandler) {
		String url = String.format(Constants.URL_getPreviewPraiseNum, UserInfo.getInstance().getUserId(), UserInfo.getInstance().getToken(), msgId);
		protocol.setUrl(url);
		protocol.request(mHandler, Constants.MSG_getPreviewPraiseNum, PraiseRspDto.class);
	}

	public PraiseRspDto getResult() {
		return protocol.getResult();
	}
	
}
