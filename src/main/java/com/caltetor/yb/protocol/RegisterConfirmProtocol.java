/*
 * POSTs a registration DTO to the register URL and parses the reply as a UserAuthRspDto. It uses
 * the same URL and DTO types as RegisterProtocol but reports under MSG_register_Success, so the
 * handler can tell the two replies apart by message code.
 */
package com.caltetor.yb.protocol;

import android.content.Context;
import android.os.Handler;

import com.caltetor.base.http.PostTask;
import com.caltetor.yb.bean.req.RegisterReqDto;
import com.caltetor.yb.bean.rsp.UserAuthRspDto;
import com.caltetor.yb.constants.Constants;

public class RegisterConfirmProtocol implements BaseProtocol {
	private RegisterReqDto reqDto;
	private PostTask<RegisterReqDto, UserAuthRspDto> task;

	public RegisterConfirmProtocol() {
		if (reqDto == null) {
			reqDto = new RegisterReqDto();
		}
	}

	/**
	 * This is the only way to fill the request. Callers set fields on the returned object, the
	 * same one that request sends, before calling request.
	 */
	public RegisterReqDto getReqDto() {
		return reqDto;
	}

	@Override
	public void request(Handler handler) {
		task = new PostTask<RegisterReqDto, UserAuthRspDto>(
				Constants.URL_register, UserAuthRspDto.class, handler,
				Constants.MSG_register_Success);
		task.setReqDto(reqDto);
		task.execute();
	}

	public UserAuthRspDto getResult() {
		return task.getResult();
	}

	public void showLoading(Context context) {
		task.showLoading(context);
	}

	public void dismissLoading() {
		task.dismissLoading();
	}
}
