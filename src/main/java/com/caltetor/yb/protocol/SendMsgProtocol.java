/*
 * Sends a message to a room by POSTing a body with the signed-in user's id and token, copied at
 * construction, plus the message type, file id and preview id. The room id is passed as the
 * execute argument. getResult returns only a BaseRspDto.
 */
package com.caltetor.yb.protocol;

import android.content.Context;
import android.os.Handler;

import com.caltetor.base.bean.BaseRspDto;
import com.caltetor.base.http.PostTask;
import com.caltetor.yb.bean.req.SendMsgReqDto;
import com.caltetor.yb.constants.Constants;
import com.caltetor.yb.user.UserInfo;

public class SendMsgProtocol implements BaseProtocol {
	private SendMsgReqDto reqDto;
	/**
	 * -1 means no room has been set. request then skips execute, so setParams must run first.
	 */
	private Long roomId = -1L;
	private PostTask<SendMsgReqDto, BaseRspDto> task;

	public SendMsgProtocol() {
		if (reqDto == null) {
			reqDto = new SendMsgReqDto();
			reqDto.setUserId(UserInfo.getInstance().getUserId());
			reqDto.setToken(UserInfo.getInstance().getToken());
		}
	}

	/**
	 * Every call overwrites type, fileId and previewId together, so a reused instance sends only
	 * the latest message's values.
	 */
	public void setParams(Long roomId, int type, Long fileId, Long previewId) {
		this.roomId = roomId;
		reqDto.setType(type);
		reqDto.setFileId(fileId);
		reqDto.setPreviewId(previewId);
	}

	@Override
	public void request(Handler handler) {
		task = new PostTask<SendMsgReqDto, BaseRspDto>(Constants.URL_sendMsg,
				BaseRspDto.class, handler, Constants.MSG_sendMsg);
		task.setReqDto(reqDto);
		// The comparison unboxes roomId, so a null room passed to setParams fails here.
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
