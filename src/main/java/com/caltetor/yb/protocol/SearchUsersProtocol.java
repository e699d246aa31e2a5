/*
 * Looks up users by a list of mobile numbers with a POST. The body carries the numbers plus the
 * signed-in user's id and token, which the constructor copies from UserInfo. No execute arguments
 * are passed, so the body is the whole request.
 */
package com.caltetor.yb.protocol;

import android.content.Context;
import android.os.Handler;

import com.caltetor.base.http.PostTask;
import com.caltetor.yb.bean.req.SearchUserReqDto;
import com.caltetor.yb.bean.rsp.SearchedUsersRspDto;
import com.caltetor.yb.constants.Constants;
import com.caltetor.yb.user.UserInfo;

public class SearchUsersProtocol implements BaseProtocol {
	private SearchUserReqDto reqDto;
	private PostTask<SearchUserReqDto, SearchedUsersRspDto> task;

	/**
	 * Each call replaces the list that the next request sends.
	 */
	public void setParams(String[] mobiles) {
		reqDto.setMobiles(mobiles);
	}

	/**
	 * The constructor is declared after setParams but always runs first, so reqDto exists before
	 * any setter is called.
	 */
	public SearchUsersProtocol() {
		if (reqDto == null) {
			reqDto = new SearchUserReqDto();
			reqDto.setUserId(UserInfo.getInstance().getUserId());
			reqDto.setToken(UserInfo.getInstance().getToken());
		}
	}

	@Override
	public void request(Handler handler) {
		task = new PostTask<SearchUserReqDto, SearchedUsersRspDto>(
				Constants.URL_searchUsers, SearchedUsersRspDto.class, handler,
				Constants.MSG_searchUsers);
		task.setReqDto(reqDto);
		task.execute();
	}

	public SearchedUsersRspDto getResult() {
		return task.getResult();
	}

	public void showLoading(Context context) {
		task.showLoading(context);
	}

	public void dismissLoading() {
		task.dismissLoading();
	}

}
