/*
 * Fetches a page of assets of one type with an HTTP GET through XutilsProtocol. Each request
 * builds a new XutilsProtocol and formats a URL from the logged-in user's id and token, the type
 * and the page. It then notifies the handler under the assets message code. getResult reads from
 * the last protocol built.
 */
package com.caltetor.yb.protocol;

import android.os.Handler;

import com.lidroid.xutils.http.client.HttpRequest;
import com.caltetor.base.http.XutilsProtocol;
import com.caltetor.yb.bean.rsp.AssetsRspDto;
import com.caltetor.yb.constants.Constants;
import com.caltetor.yb.user.UserInfo;

public class GetAssetsProtocol implements BaseProtocol{
	private XutilsProtocol<AssetsRspDto> protocol;

	/**
	 * page starts at 0, not 1, unless setPage is called.
	 */
	private int page;
	private String type;
	
	public void setParams(String type) {
		this.type = type;
	}
	
	public void setPage(int page) {
		this.page = page;
	}
	
	@Override
	public void request(Handler mHandler) {
		protocol = new XutilsProtocol<AssetsRspDto>();
		protocol.setHttpMethod(HttpRequest.HttpMethod.GET);
		// If setParams was never called, type is null when passed to String.format.
		String url = String.format(Constants.URL_getAssets, UserInfo.getInstance().getUserId(), UserInfo.getInstance().getToken(), type, page);
		protocol.setUrl(url);
		protocol.request(mHandler, Constants.MSG_getAssets, AssetsRspDto.class);
	}

	public AssetsRspDto getResult() {
		return protocol.getResult();
	}
}
