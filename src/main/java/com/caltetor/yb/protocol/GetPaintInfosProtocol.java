/*
 * Fetches the messages of a room with a GET task, sending the room id, the token and the user id
 * in that order. Each request builds a new task that reports to the handler under the paint-infos
 * message code. getResult and the loading methods act on that task.
 */
package com.caltetor.yb.protocol;

import android.content.Context;
import android.os.Handler;

import com.caltetor.base.http.GetTask;
import com.caltetor.yb.bean.rsp.MessagesRspDto;
import com.caltetor.yb.constants.Constants;
import com.caltetor.yb.user.UserInfo;

public class GetPaintInfosProtocol implements BaseProtocol{
	private GetTask<MessagesRspDto> task;	
	
	private String roomId;
	private int page = 1;
	
	public void setPage(int page) {
		this.page = page;
	}
	
	public void setRoomId(String roomId) {
		this.roomId = roomId;
	}
	
	@Override
	public void request(Handler mHandler) {
		task = new GetTask<MessagesRspDto>(Constants.URL_getPaintInfos, MessagesRspDto.class, mHandler, Constants.MSG_getPaintInfos);
		// No check on roomId: this always executes, passing null if setRoomId was never called.
		task.execute(roomId, UserInfo.getInstance().getToken(), UserInfo.getInstance().getUserId());
	}

	public MessagesRspDto getResult() {
		return task.getResult();
	}

	public void showLoading(Context context) {
		task.showLoading(context);
	}

	public void dismissLoading() {
		task.dismissLoading();
	}
}
