/*
 * POSTs a registration DTO to the register URL and reports the UserAuthRspDto reply under
 * MSG_register. RegisterConfirmProtocol posts to the same URL under a different message code.
 * Either setParams or setParamsConfirm fills the single DTO before request.
 */
package com.caltetor.yb.protocol;

import android.content.Context;
import android.os.Handler;

import com.caltetor.base.http.PostTask;
import com.caltetor.yb.bean.req.RegisterReqDto;
import com.caltetor.yb.bean.rsp.UserAuthRspDto;
import com.caltetor.yb.constants.Constants;

public class RegisterProtocol implements BaseProtocol {
	private RegisterReqDto reqDto;
	private PostTask<RegisterReqDto, UserAuthRspDto> task;

	/**
	 * Sets only mobile and code. yuid and channelId keep any values from an earlier
	 * setParamsConfirm call, because the DTO is never recreated.
	 */
	public void setParams(String mobile, String code) {
		reqDto.setMobile(mobile);
		reqDto.setCode(code);
	}

	/**
	 * Fills all four fields and overwrites whatever setParams or an earlier call stored.
	 */
	public void setParamsConfirm(String mobile, String code, String yuid,
			String channelId) {
		reqDto.setMobile(mobile);
		reqDto.setCode(code);
		reqDto.setYuid(yuid);
		reqDto.setChannelId(channelId);
	}

	public RegisterProtocol() {
		if (reqDto == null)
			reqDto = new RegisterReqDto();
	}

	@Override
	public void request(Handler handler) {
		task = new PostTask<RegisterReqDto, UserAuthRspDto>(
				Constants.URL_register, UserAuthRspDto.class, handler,
				Constants.MSG_register);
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
