/*
 * Loads one page of a room's member list with a GET task, sending the room id, the signed-in
 * user's id and token, and the page number in that order. setParams must run before request, and
 * the other methods use the task that request creates.
 */
package com.caltetor.yb.protocol;

import android.content.Context;
import android.os.Handler;

import com.caltetor.base.http.GetTask;
import com.caltetor.yb.bean.rsp.UsersInRoomRspDto;
import com.caltetor.yb.constants.Constants;
import com.caltetor.yb.user.UserInfo;

public class GetUsersInRoomProtocol implements BaseProtocol {
	/**
	 * -1 means no room has been chosen, and request then skips execute. The guard's comparison
	 * unboxes this Long, so it must not be null.
	 */
	private Long roomId = -1L;
	private int page = 1;
	private GetTask<UsersInRoomRspDto> task;

	public void setParams(Long roomId, int page) {
		this.roomId = roomId;
		this.page = page;
	}

	/**
	 * Changes only the page, so paging through the same room needs just setPage followed by
	 * another request.
	 */
	public void setPage(int page) {
		this.page = page;
	}

	@Override
	public void request(Handler handler) {
		task = new GetTask<UsersInRoomRspDto>(Constants.URL_getUsersInRoom,
				UsersInRoomRspDto.class, handler, Constants.MSG_getUsersInRoom);
		if (roomId != -1) {
			task.execute(roomId, UserInfo.getInstance().getUserId(),
					UserInfo.getInstance().getToken(), page);
		}
	}

	public UsersInRoomRspDto getResult() {
		return task.getResult();
	}

	public void showLoading(Context context) {
		task.showLoading(context);
	}

	public void dismissLoading() {
		task.dismissLoading();
	}
}
