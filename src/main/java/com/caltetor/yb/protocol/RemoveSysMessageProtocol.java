/*
 * Deletes a system message with a DELETE task and parses the reply as an ErrorDto. setParams
 * supplies the owner and the message id. The signed-in user's id and token are read from UserInfo
 * when request runs, so nothing is captured at construction.
 */
package com.caltetor.yb.protocol;

import android.content.Context;
import android.os.Handler;

import com.caltetor.base.bean.ErrorDto;
import com.caltetor.base.http.DeleteTask;
import com.caltetor.yb.constants.Constants;
import com.caltetor.yb.user.UserInfo;

public class RemoveSysMessageProtocol implements BaseProtocol {
	/**
	 * Both fields default to 1 rather than a sentinel, and request has no guard. A request made
	 * without setParams still executes with user 1 and message 1.
	 */
	private long sysMsgId = 1;
	private int userId = 1;
	private DeleteTask<ErrorDto> task;

	public void setParams(int userId, long sysMsgId) {
		this.userId = userId;
		this.sysMsgId = sysMsgId;
	}

	@Override
	public void request(Handler handler) {
		task = new DeleteTask<ErrorDto>(Constants.URL_deleteSysmegs,
				ErrorDto.class, handler, Constants.MSG_deleteSysMsg);
		// The path arguments are, in order, userId, sysMsgId, then the current user id and token.
		task.execute(userId, sysMsgId, UserInfo.getInstance().getUserId(),
				UserInfo.getInstance().getToken());
	}

	public ErrorDto getResult() {
		return task.getResult();
	}

	public void showLoading(Context context) {
		task.showLoading(context);
	}

	public void dismissLoading() {
		task.dismissLoading();
	}
}
