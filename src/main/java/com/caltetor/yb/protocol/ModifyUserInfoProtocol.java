/*
 * Updates the signed-in user's profile with a PUT task. The body holds the credentials plus
 * nickname, email, avatar id, gender and optionally a signature. The single execute argument is
 * the user id. Body credentials are copied at construction, while the execute argument is read
 * from UserInfo when request runs.
 */
package com.caltetor.yb.protocol;

import android.content.Context;
import android.os.Handler;

import com.caltetor.base.http.PutTask;
import com.caltetor.yb.bean.req.UserInfoReqDto;
import com.caltetor.yb.bean.rsp.UserInfoRspDto;
import com.caltetor.yb.constants.Constants;
import com.caltetor.yb.user.UserInfo;

public class ModifyUserInfoProtocol implements BaseProtocol {
	private UserInfoReqDto reqDto;
	private PutTask<UserInfoReqDto, UserInfoRspDto> task;

	public ModifyUserInfoProtocol() {
		if (reqDto == null) {
			reqDto = new UserInfoReqDto();
			reqDto.setUserId(UserInfo.getInstance().getUserId());
			reqDto.setToken(UserInfo.getInstance().getToken());
		}
	}

	/**
	 * Each call overwrites all four profile fields and leaves the signature as it was.
	 */
	public void setParams(String nickName, String email, Long avatarId,
			String gender) {
		reqDto.setNickname(nickName);
		reqDto.setEmail(email);
		reqDto.setAvatarId(avatarId);
		reqDto.setGender(gender);
	}

	/**
	 * Sets only the signature, so it can be sent alone or together with setParams. Because the DTO
	 * is reused, the value is sent again by later requests on the same instance.
	 */
	public void setParamsSign(String sign) {
		reqDto.setSignature(sign);
	}

	@Override
	public void request(Handler handler) {
		task = new PutTask<UserInfoReqDto, UserInfoRspDto>(
				Constants.URL_modifyUserInfo, UserInfoRspDto.class, handler,
				Constants.MSG_modifyUserInfo);
		task.setReqDto(reqDto);
		task.execute(UserInfo.getInstance().getUserId());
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
