/*
 * Requests recommended contacts for the signed-in user with a POST. The body holds the user id and
 * token copied from UserInfo at construction. The only execute argument is the user id, read again
 * from UserInfo when request runs. There are no parameters to set.
 */
package com.caltetor.yb.protocol;

import android.content.Context;
import android.os.Handler;

import com.caltetor.base.bean.BaseReqDto;
import com.caltetor.base.http.PostTask;
import com.caltetor.yb.bean.rsp.RecommendContactsRspDto;
import com.caltetor.yb.constants.Constants;
import com.caltetor.yb.user.UserInfo;

public class RecommendContactsProtocol implements BaseProtocol {
	private PostTask<BaseReqDto, RecommendContactsRspDto> task;
	private BaseReqDto reqDto;

	public RecommendContactsProtocol() {
		if (reqDto == null) {
			reqDto = new BaseReqDto();
			reqDto.setUserId(UserInfo.getInstance().getUserId());
			reqDto.setToken(UserInfo.getInstance().getToken());
		}
	}

	@Override
	public void request(Handler handler) {
		task = new PostTask<BaseReqDto, RecommendContactsRspDto>(
				Constants.URL_recommendContacts, RecommendContactsRspDto.class,
				handler, Constants.MSG_recommendContacts);
		task.setReqDto(reqDto);
		// The user id passed here comes from UserInfo at call time, not from the body DTO.
		task.execute(UserInfo.getInstance().getUserId());
	}

	public RecommendContactsRspDto getResult() {
		return task.getResult();
	}

	public void showLoading(Context context) {
		task.showLoading(context);
	}

	public void dismissLoading() {
		task.dismissLoading();
	}
}
