/*
 * Logs in by POSTing a request DTO that holds the mobile number and code. The reply is delivered
 * under the login message code and read through getResult from the task that request makes.
 */
package com.caltetor.yb.protocol;

import android.content.Context;
import android.os.Handler;

import com.caltetor.base.http.PostTask;
import com.caltetor.yb.bean.req.LoginReqDto;
import com.caltetor.yb.bean.rsp.LoginRspDto;
import com.caltetor.yb.constants.Constants;

public class LoginProtocol implements BaseProtocol {
	private LoginReqDto reqDto;
	private PostTask<LoginReqDto, LoginRspDto> task;

	public LoginProtocol() {
		if (reqDto == null)
			reqDto = new LoginReqDto();
	}

	/**
	 * Each call overwrites both fields of the single DTO that this instance keeps.
	 */
	public void setParams(String mobile, String code) {
		reqDto.setMobile(mobile);
		reqDto.setCode(code);
	}

	@Override
	public void request(Handler handler) {
		task = new PostTask<LoginReqDto, LoginRspDto>(
				Constants.URL_phone_login, LoginRspDto.class, handler,
				Constants.MSG_login);
		task.setReqDto(reqDto);
		// No execute arguments are passed, so the body DTO carries the whole request.
		task.execute();
	}

	public LoginRspDto getResult() {
		return task.getResult();
	}

	public void showLoading(Context context) {
		task.showLoading(context);
	}

	public void dismissLoading() {
		task.dismissLoading();
	}
}
