/*
 * Fetches one page of items for an asset with an HTTP GET through XutilsProtocol. Each request
 * builds a new XutilsProtocol and formats a URL from the asset id, the logged-in user's id and
 * token, and the page. It then notifies the handler under the asset-items message code. getResult
 * reads from the last protocol built.
 */
package com.caltetor.yb.protocol;

import android.os.Handler;

import com.lidroid.xutils.http.client.HttpRequest;
import com.caltetor.base.http.XutilsProtocol;
import com.caltetor.yb.bean.rsp.AssetItemsRspDto;
import com.caltetor.yb.constants.Constants;
import com.caltetor.yb.user.UserInfo;

public class GetAssetItemsProtocol implements BaseProtocol{
	private XutilsProtocol<AssetItemsRspDto> protocol;

	/**
	 * Both page and assetId default to 0 and are sent as they are if no setter is called.
	 */
	private int page;
	private int assetId;
	
	public void setParams(int assetId) {
		this.assetId = assetId;
	}
	
	public void setPage(int page) {
		this.page = page;
	}
	
	@Override
	public void request(Handler mHandler) {
		protocol = new XutilsProtocol<AssetItemsRspDto>();
		protocol.setHttpMethod(HttpRequest.HttpMethod.GET);
		// assetId fills two of the five format arguments, first and fourth.
		String url = String.format(Constants.URL_getAssetItems, assetId, UserInfo.getInstance().getUserId(), UserInfo.getInstance().getToken(), assetId, page);
		protocol.setUrl(url);
		protocol.request(mHandler, Constants.MSG_getAssetItems, AssetItemsRspDto.class);
	}

	public AssetItemsRspDto getResult() {
		return protocol.getResult();
	}
}
