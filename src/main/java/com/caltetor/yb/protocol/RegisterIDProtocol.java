/*
 * POSTs the register id from UserInfo to the notifyMsg URL along with the signed-in user's id and
 * token, and parses the reply as a plain BaseRspDto. Every field is fixed in the constructor, so
 * an instance must be created after the register id and session are available.
 */
package com.caltetor.yb.protocol;

import android.content.Context;
import android.os.Handler;

import com.caltetor.base.bean.BaseRspDto;
import com.caltetor.base.http.PostTask;
import com.caltetor.yb.bean.req.RegisterIDReqDto;
import com.caltetor.yb.constants.Constants;
import com.caltetor.yb.user.UserInfo;

public class RegisterIDProtocol implements BaseProtocol {
	private RegisterIDReqDto reqDto;
	private PostTask<RegisterIDReqDto, BaseRspDto> task;

	public RegisterIDProtocol() {
		reqDto = new RegisterIDReqDto();
		// The type is always -1, the same value RemoveRegisterIDProtocol sets.
		reqDto.setType(-1);
		reqDto.setDeviceId(UserInfo.getInstance().getRegisterId());
		reqDto.setUserId(UserInfo.getInstance().getUserId());
		reqDto.setToken(UserInfo.getInstance().getToken());
	}

	@Override
	public void request(Handler handler) {
		task = new PostTask<RegisterIDReqDto, BaseRspDto>(
				Constants.URL_notifyMsg, BaseRspDto.class, handler,
				Constants.MSG_notifyMsg);
		task.setReqDto(reqDto);
		task.execute();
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
