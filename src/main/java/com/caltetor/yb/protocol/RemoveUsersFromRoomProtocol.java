/*
 * Removes contacts from a room by POSTing a body with the signed-in user's id and token, copied at
 * construction, plus the contact ids. The room id is passed as the execute argument. setParams
 * must run before request for anything to be sent.
 */
package com.caltetor.yb.protocol;

import android.content.Context;
import android.os.Handler;

import com.caltetor.base.bean.BaseRspDto;
import com.caltetor.base.http.PostTask;
import com.caltetor.yb.bean.req.AddRemoveUsersInRoomReqDto;
import com.caltetor.yb.constants.Constants;
import com.caltetor.yb.user.UserInfo;

public class RemoveUsersFromRoomProtocol implements BaseProtocol {
	private AddRemoveUsersInRoomReqDto reqDto;
	/**
	 * -1 means no room has been set. request then attaches the body but never executes it.
	 */
	private Long roomId = -1L;
	private PostTask<AddRemoveUsersInRoomReqDto, BaseRspDto> task;

	public RemoveUsersFromRoomProtocol() {
		if (reqDto == null) {
			reqDto = new AddRemoveUsersInRoomReqDto();
			reqDto.setUserId(UserInfo.getInstance().getUserId());
			reqDto.setToken(UserInfo.getInstance().getToken());
		}
	}

	/**
	 * Both values persist in this instance, so a second request without a new setParams call
	 * resends the same ids to the same room.
	 */
	public void setParams(Long roomId, int[] contactIds) {
		this.roomId = roomId;
		reqDto.setContactIds(contactIds);
	}

	@Override
	public void request(Handler handler) {
		task = new PostTask<AddRemoveUsersInRoomReqDto, BaseRspDto>(
				Constants.URL_removeUsersFromRoom, BaseRspDto.class, handler,
				Constants.MSG_removeUsersFromRoom);
		task.setReqDto(reqDto);
		// The comparison unboxes roomId, so passing a null room to setParams fails here instead of
		// skipping.
		if (roomId != -1) {
			task.execute(roomId);
		}
	}

	public BaseRspDto getResult() {
		return task.getResult();
	}

	public void showLoading(Context context) {
		task.showLoading(context);
	}

	public void dismissLoading() {
		task.dismissLoading();
	}
}
