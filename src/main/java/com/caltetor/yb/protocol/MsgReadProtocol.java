/*
 * POSTs to the msgRead URL for one room, parsing the reply as a RoomRspDto. The body holds the
 * signed-in user's id and token, copied from UserInfo at construction. The room id is the only
 * execute argument, so setParams must run before request.
 */
package com.caltetor.yb.protocol;

import android.content.Context;
import android.os.Handler;

import com.caltetor.base.bean.BaseReqDto;
import com.caltetor.base.http.PostTask;
import com.caltetor.yb.bean.rsp.RoomRspDto;
import com.caltetor.yb.constants.Constants;
import com.caltetor.yb.user.UserInfo;

public class MsgReadProtocol implements BaseProtocol {
	private PostTask<BaseReqDto, RoomRspDto> task;
	private BaseReqDto reqDto;
	/**
	 * -1 means no room has been set. request then attaches the body but skips execute, so no call
	 * is made.
	 */
	private Long roomId = -1L;

	public MsgReadProtocol() {
		if (reqDto == null) {
			reqDto = new BaseReqDto();
			reqDto.setUserId(UserInfo.getInstance().getUserId());
			reqDto.setToken(UserInfo.getInstance().getToken());
		}
	}

	public void setParams(Long roomId) {
		this.roomId = roomId;
	}

	@Override
	public void request(Handler handler) {
		task = new PostTask<BaseReqDto, RoomRspDto>(
				Constants.URL_msgRead, RoomRspDto.class, handler,
				Constants.MSG_msgRead);
		task.setReqDto(reqDto);
		// The comparison unboxes roomId, so a null value passed to setParams fails here.
		if (roomId != -1) {
			task.execute(roomId);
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
