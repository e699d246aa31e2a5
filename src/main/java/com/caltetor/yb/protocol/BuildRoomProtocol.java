/*
 * Creates a room by posting a DTO with its name, description, avatar and background image ids and
 * type. The constructor stamps the DTO with the logged-in user's id and token, and setParams fills
 * in the room fields. request wraps the DTO in a PostTask that reports to the handler under the
 * build-room message code. getResult and the loading methods delegate to that task.
 */
package com.caltetor.yb.protocol;

import android.content.Context;
import android.os.Handler;

import com.caltetor.base.http.PostTask;
import com.caltetor.yb.bean.req.BuildRoomReqDto;
import com.caltetor.yb.bean.rsp.RoomRspDto;
import com.caltetor.yb.constants.Constants;
import com.caltetor.yb.user.UserInfo;

public class BuildRoomProtocol implements BaseProtocol{
	private PostTask<BuildRoomReqDto, RoomRspDto> task;	
	private BuildRoomReqDto reqDto;
	
	/**
	 * Works only after construction has created reqDto; each call overwrites the values from any
	 * earlier call.
	 */
	public void setParams(String name, String description, Long avatarId,
			Long bgImageId, int type) {
		reqDto.setName(name);
		reqDto.setDescription(description);
		reqDto.setAvatarId(avatarId);
		reqDto.setBgImageId(bgImageId);
		reqDto.setType(type);
	}
	
	public BuildRoomProtocol() {
		if (reqDto == null) {
			reqDto = new BuildRoomReqDto();
			reqDto.setUserId(UserInfo.getInstance().getUserId());
			reqDto.setToken(UserInfo.getInstance().getToken());
		}
	}
	
	@Override
	public void request(Handler mHandler) {
		task = new PostTask<BuildRoomReqDto, RoomRspDto>(Constants.URL_buildRoom, RoomRspDto.class, mHandler, Constants.MSG_buildRoom);
		task.setReqDto(reqDto);
		// No guard: execute runs on every request, even if setParams was never called and the room
		// fields are unset.
		task.execute();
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
