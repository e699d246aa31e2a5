/*
 * POSTs a JSON body of user id, token and msgId to the previewPraise URL through an
 * XutilsProtocol, which parses the reply as the PraiseRspDto returned by getResult. Unlike the
 * task-based protocols, credentials are read from UserInfo each time request runs, and there are
 * no loading methods.
 */
package com.caltetor.yb.protocol;

import android.os.Handler;

import com.lidroid.xutils.http.client.HttpRequest;
import com.caltetor.base.http.XutilsProtocol;
import com.caltetor.yb.bean.rsp.PraiseRspDto;
import com.caltetor.yb.constants.Constants;
import com.caltetor.yb.user.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class PreviewPraiseProtocol implements BaseProtocol {
	private XutilsProtocol<PraiseRspDto> protocol;
	/**
	 * One JSONObject is reused across requests. put replaces each key, so repeated requests send
	 * the latest values.
	 */
	private JSONObject jsonObject;
	private Long msgId;

	public void setParams(Long msgId) {
		this.msgId = msgId;
	}

	public PreviewPraiseProtocol() {
		protocol = new XutilsProtocol<PraiseRspDto>();
		protocol.setHttpMethod(HttpRequest.HttpMethod.POST);
		jsonObject = new JSONObject();
	}

	@Override
	public void request(Handler handler) {
		try {
			// A JSONException only prints a stack trace, and the request is still sent with the
			// keys already put. If setParams never ran, msgId is null, and put with a null value
			// removes that key.
			jsonObject.put("userId", UserInfo.getInstance().getUserId());
			jsonObject.put("token", UserInfo.getInstance().getToken());
			jsonObject.put("msgId", msgId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		protocol.setJsonParams(jsonObject);
		protocol.setUrl(Constants.URL_previewPraise);
		protocol.request(handler, Constants.MSG_previewPraise,
				PraiseRspDto.class);

	}

	public PraiseRspDto getResult() {
		return protocol.getResult();
	}

}
