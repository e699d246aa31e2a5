/*
 * Fetches one page of system messages for a user with a GET task, sending the logged-in user's id
 * and token as well. Each request builds a new task that reports to the handler under the
 * system-messages message code. getResult and the loading methods use that task.
 */
package com.caltetor.yb.protocol;

import android.content.Context;
import android.os.Handler;

import com.caltetor.base.http.GetTask;
import com.caltetor.yb.bean.rsp.SysmessagesRspDto;
import com.caltetor.yb.constants.Constants;
import com.caltetor.yb.user.UserInfo;

public class GetSysmegsProtocol implements BaseProtocol{
	private GetTask<SysmessagesRspDto> task;	
	
	/**
	 * Defaults to 1 rather than -1, and request has no guard, so a call without setParams still
	 * sends user 1, page 1.
	 */
	private int userId = 1;
	private int page = 1;
	
	public void setParams(int userId, int page) {
		this.userId = userId;
		this.page = page;
	}
	
	@Override
	public void request(Handler mHandler) {
		task = new GetTask<SysmessagesRspDto>(Constants.URL_getSysmegs, SysmessagesRspDto.class, mHandler, Constants.MSG_getSysmegs);
		task.execute(userId, UserInfo.getInstance().getUserId(), UserInfo.getInstance().getToken(), page);
	}

	public SysmessagesRspDto getResult() {
		return task.getResult();
	}
	
	public void showLoading(Context context) {
		task.showLoading(context);
	}
	
	public void dismissLoading() {
		task.dismissLoading();
	}
}
