/*
 * Adds contacts to a room by sending a POST request. The constructor stamps the request DTO with
 * the logged-in user's id and token. setParams records the room id and puts contact ids and a
 * status into the DTO. request builds a PostTask that posts the DTO and reports to the handler
 * under the add-users-in-room message code. getResult and the loading methods delegate to that
 * task.
 */
package com.caltetor.yb.protocol;

import android.content.Context;
import android.os.Handler;

import com.caltetor.base.http.PostTask;
import com.caltetor.yb.bean.req.AddRemoveUsersInRoomReqDto;
import com.caltetor.yb.bean.rsp.UsersInRoomRspDto;
import com.caltetor.yb.constants.Constants;
import com.caltetor.yb.user.UserInfo;

public class AddUsersInRoomProtocol implements BaseProtocol{
	private PostTask<AddRemoveUsersInRoomReqDto, UsersInRoomRspDto> task;
	private AddRemoveUsersInRoomReqDto reqDto;
	
	/**
	 * -1 means no room chosen; request skips execution while it holds.
	 */
	private Long roomId = -1l;
	
	public AddUsersInRoomProtocol() {
		if (reqDto == null) {
			reqDto = new AddRemoveUsersInRoomReqDto();
			reqDto.setUserId(UserInfo.getInstance().getUserId());
			reqDto.setToken(UserInfo.getInstance().getToken());
		}
	}
	
	public void setParams(Long roomId, int[] contactIds, int status) {
		this.roomId = roomId;
		reqDto.setContactIds(contactIds);
		reqDto.setStatus(status);
	}
	
	/**
	 * Leaves contactIds as an earlier call set them, or unset by this class on a fresh instance.
	 */
	public void setParams(Long roomId, int status) {
		this.roomId = roomId;
		reqDto.setStatus(status);
	}
	
	@Override
	public void request(Handler mHandler) {
		task = new PostTask<AddRemoveUsersInRoomReqDto, UsersInRoomRspDto>(Constants.URL_addUsersInRoom, UsersInRoomRspDto.class, mHandler, Constants.MSG_addUsersInRoom);
		
		task.setReqDto(reqDto);
		
		// roomId is a boxed Long compared with a long literal, so it is unboxed here, and a null
		// roomId throws a NullPointerException.
		if (roomId != -1l) {
			task.execute(roomId);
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
