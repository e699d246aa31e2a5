/*
 * POSTs the same body as RegisterIDProtocol, the register id plus the signed-in user's id and
 * token, to the removeDevice URL. The reply is reported under MSG_removeNotifyMsg. All values are
 * read from UserInfo in the constructor, so an instance keeps the session that was current when it
 * was built.
 */
package com.caltetor.yb.protocol;

import android.content.Context;
import android.os.Handler;

import com.caltetor.base.bean.BaseRspDto;
import com.caltetor.base.http.PostTask;
import com.caltetor.yb.bean.req.RegisterIDReqDto;
import com.caltetor.yb.constants.Constants;
import com.caltetor.yb.user.UserInfo;

public class RemoveRegisterIDProtocol implements BaseProtocol {
	private RegisterIDReqDto reqDto;
	private PostTask<RegisterIDReqDto, BaseRspDto> task;

	public RemoveRegisterIDProtocol() {
		reqDto = new RegisterIDReqDto();
		// The type is fixed at -1, matching RegisterIDProtocol.
		reqDto.setType(-1);
		reqDto.setDeviceId(UserInfo.getInstance().getRegisterId());
		reqDto.setUserId(UserInfo.getInstance().getUserId());
		reqDto.setToken(UserInfo.getInstance().getToken());
	}

	@Override
	public void request(Handler handler) {
		task = new PostTask<RegisterIDReqDto, BaseRspDto>(
				Constants.URL_removeDevice, BaseRspDto.class, handler,
				Constants.MSG_removeNotifyMsg);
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
