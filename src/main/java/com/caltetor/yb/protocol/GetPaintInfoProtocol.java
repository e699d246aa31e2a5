/*
 * Fetches the detail of one message by a preview id with a GET task. The task reports to the
 * handler under the paint-info message code, and getResult and the loading methods use the task
 * from the latest request.
 */
package com.caltetor.yb.protocol;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.caltetor.base.http.GetTask;
import com.caltetor.yb.bean.rsp.MessageDetailRspDto;
import com.caltetor.yb.constants.Constants;
import com.caltetor.yb.user.UserInfo;

public class GetPaintInfoProtocol implements BaseProtocol {
	private GetTask<MessageDetailRspDto> task;	
	
	private String previewId;
	
	public void setParams(String previewId) {
		this.previewId = previewId;
	}
	
	@Override
	public void request(Handler mHandler) {
		task = new GetTask<MessageDetailRspDto>(Constants.URL_getPaintInfo, MessageDetailRspDto.class, mHandler, Constants.MSG_getPaintInfo);
		
		// Logs before the null check, so a missing previewId is logged as "null" even though no
		// request follows.
		Log.i("twb", "previewId " + previewId);
		if (previewId != null) {
			// The token comes before the user id here, the reverse of most other protocols in this
			// package.
			task.execute(previewId, UserInfo.getInstance().getToken(), UserInfo.getInstance().getUserId());
		}
	}

	public MessageDetailRspDto getResult() {
		return task.getResult();
	}

	public void showLoading(Context context) {
		task.showLoading(context);
	}

	public void dismissLoading() {
		task.dismissLoading();
	}
}
