/*
 * Fetches one page of messages in a room with a GET task. The setters record the room and the
 * page. request builds a new task that sends them with the logged-in user's id and token and
 * reports to the handler under the room-messages message code. getResult and the loading methods
 * need a prior request.
 */
package com.caltetor.yb.protocol;

import android.content.Context;
import android.os.Handler;

import com.caltetor.base.http.GetTask;
import com.caltetor.yb.bean.rsp.MessagesRspDto;
import com.caltetor.yb.constants.Constants;
import com.caltetor.yb.user.UserInfo;

public class GetMsgsInRoomProtocol implements BaseProtocol{
	private GetTask<MessagesRspDto> task;	

	/**
	 * -1 means no room chosen; page starts at 1.
	 */
	private Long roomId = -1l;
	private int page = 1;
	
	public void setParams(Long roomId) {
		this.roomId = roomId;
	}
	
	public void setPage(int page) {
		this.page = page;
	}
	
	@Override
	public void request(Handler mHandler) {
		task = new GetTask<MessagesRspDto>(Constants.URL_getMsgsInRoom, MessagesRspDto.class, mHandler, Constants.MSG_getMsgsInRoom);
		
		// Nothing is executed while roomId is -1, and a null roomId throws on unboxing here.
		if (roomId != -1l) {
			task.execute(roomId, UserInfo.getInstance().getUserId(), UserInfo.getInstance().getToken(), page);
		}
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
