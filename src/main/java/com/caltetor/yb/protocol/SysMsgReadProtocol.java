package com.caltetor.yb.protocol;

import android.content.Context;
import android.os.Handler;

import com.caltetor.base.bean.BaseReqDto;
import com.caltetor.base.http.PostTask;
import com.caltetor.yb.bean.rsp.RoomRspDto;
import com.caltetor.yb.constants.Constants;
import com.caltetor.yb.user.UserInfo;

/**
 * Marks a system message read; sysMsgId of -1 means unset, and userId is 0 unless setParams runs.
 */
public class SysMsgReadProtocol implements BaseProtocol {
	private PostTask<BaseReqDto, RoomRspDto> task;
	private BaseReqDto reqDto;
	private Long sysMsgId = -1L;
	private int userId;

	public SysMsgReadProtocol() {
		if (reqDto == null) {
			reqDto = new BaseReqDto();
			reqDto.setUserId(UserInfo.getInstance().getUserId());
			reqDto.setToken(UserInfo.getInstance().getToken());
		}
	}

	public void setParams(int userId, Long sysMsgId) {
		this.userId = userId;
		this.sysMsgId = sysMsgId;
	}

	@Override
	public void request(Handler handler) {
		task = new PostTask<BaseReqDto, RoomRspDto>(Constants.URL_SysMsgRead,
				RoomRspDto.class, handler, Constants.MSG_readSysMsg);
		task.setReqDto(reqDto);
		if (sysMsgId != -1) {
			// Credentials go in the body from construction and again in the path read now, after
			// userId and sysMsgId.
			task.execute(userId, sysMsgId, UserInfo.getInstance().getUserId(),
					UserInfo.getInstance().getToken());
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
