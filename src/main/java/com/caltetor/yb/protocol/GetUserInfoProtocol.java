/*
 * Fetches one user's profile with a GET task, passing the target id and then the signed-in user's
 * id and token from the UserInfo singleton. getResult, showLoading and dismissLoading use the task
 * that request creates, so they must be called after request.
 */
package com.caltetor.yb.protocol;

import android.content.Context;
import android.os.Handler;

import com.caltetor.base.http.GetTask;
import com.caltetor.yb.bean.rsp.UserInfoRspDto;
import com.caltetor.yb.constants.Constants;
import com.caltetor.yb.user.UserInfo;

public class GetUserInfoProtocol implements BaseProtocol {
	/**
	 * -1 means unset. request still builds a task in that case but never executes it.
	 */
	private int userId = -1;
	private GetTask<UserInfoRspDto> task;

	public void setParams(int userId) {
		this.userId = userId;
	}

	@Override
	public void request(Handler handler) {
		task = new GetTask<UserInfoRspDto>(Constants.URL_getUserInfo,
				UserInfoRspDto.class, handler, Constants.MSG_getUserInfo);
		// Without this guard the call would go out with the -1 placeholder as the target id.
		if (userId != -1) {
			task.execute(userId, UserInfo.getInstance().getUserId(),
					UserInfo.getInstance().getToken());
		}
	}

	public UserInfoRspDto getResult() {
		return task.getResult();
	}

	public void showLoading(Context context) {
		task.showLoading(context);
	}

	public void dismissLoading() {
		task.dismissLoading();
	}
}
