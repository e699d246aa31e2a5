/*
 * Fetches one room by id with a GET task, sending the logged-in user's id and token. The handler
 * is notified under the get-room message code. getResult and the loading methods use the task from
 * the latest request.
 */
package com.caltetor.yb.protocol;

import android.content.Context;
import android.os.Handler;

import com.caltetor.base.http.GetTask;
import com.caltetor.yb.bean.rsp.RoomRspDto;
import com.caltetor.yb.constants.Constants;
import com.caltetor.yb.user.UserInfo;

public class GetRoomProtocol implements BaseProtocol{
	private GetTask<RoomRspDto> task;	

	private Long roomId = -1l;
	
	public void setParams(Long roomId) {
		this.roomId = roomId;
	}
	
	@Override
	public void request(Handler mHandler) {
		task = new GetTask<RoomRspDto>(Constants.URL_getRoom, RoomRspDto.class, mHandler, Constants.MSG_getRoom);
		
		// Nothing is executed while roomId is -1; a null roomId throws on unboxing.
		if (roomId != -1l) {
			task.execute(roomId, UserInfo.getInstance().getUserId(), UserInfo.getInstance().getToken());
		}
	}

	public RoomRspDto getResult() {
		return task.getResult();
	}
	
	public void showLoading(Context context) {
		task.showLoading(context);
	}
	
	public void dismissLoading() {
		task.dismissLoading();
	}
}
