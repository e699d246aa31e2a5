/*
 * Changes the signed-in user's password by POSTing a DTO with the user id, token and new password.
 * The credentials are copied from UserInfo when the object is constructed, so an instance built
 * before sign-in or before a token change sends the old values.
 */
package com.caltetor.yb.protocol;

import android.content.Context;
import android.os.Handler;

import com.caltetor.base.http.PostTask;
import com.caltetor.yb.bean.req.ModifyPwdReqDto;
import com.caltetor.yb.bean.rsp.ModifyPwdRspDto;
import com.caltetor.yb.constants.Constants;
import com.caltetor.yb.user.UserInfo;

public class ModifyPwdProtocol implements BaseProtocol {
	private ModifyPwdReqDto reqDto;
	private PostTask<ModifyPwdReqDto, ModifyPwdRspDto> task;

	/**
	 * Fills the credential fields only once. setParams adds just the new password, so a reused
	 * instance resends the same credentials.
	 */
	public ModifyPwdProtocol() {
		if (reqDto == null) {
			reqDto = new ModifyPwdReqDto();
			reqDto.setUserId(UserInfo.getInstance().getUserId());
			reqDto.setToken(UserInfo.getInstance().getToken());
		}
	}

	public void setParams(String newPwd) {
		reqDto.setNewPwd(newPwd);
	}

	@Override
	public void request(Handler handler) {
		task = new PostTask<ModifyPwdReqDto, ModifyPwdRspDto>(
				Constants.URL_modifyUserPass, ModifyPwdRspDto.class, handler,
				Constants.MSG_modifyUserPsw);
		task.setReqDto(reqDto);
		task.execute();
	}

	public ModifyPwdRspDto getResult() {
		return task.getResult();
	}

	public void showLoading(Context context) {
		task.showLoading(context);
	}

	public void dismissLoading() {
		task.dismissLoading();
	}
}
