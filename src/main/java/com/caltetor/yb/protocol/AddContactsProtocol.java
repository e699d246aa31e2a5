/*
 * Adds one or more mobile numbers as contacts by sending a POST request. The constructor fills the
 * request DTO with the logged-in user's id and token. Either setParams overload adds the numbers
 * and a source string and records a target user id. request then wraps the DTO in a PostTask that
 * reports to the handler under the add-contacts message code. getResult and the loading methods
 * act on the task from the latest request, so request must run first.
 */
package com.caltetor.yb.protocol;

import android.content.Context;
import android.os.Handler;

import com.caltetor.base.http.PostTask;
import com.caltetor.yb.bean.req.AddContactsReqDto;
import com.caltetor.yb.bean.rsp.ContactsRspDto;
import com.caltetor.yb.constants.Constants;
import com.caltetor.yb.user.UserInfo;

public class AddContactsProtocol implements BaseProtocol{
	private PostTask<AddContactsReqDto, ContactsRspDto> task;
	private AddContactsReqDto reqDto;
	
	/**
	 * -1 means not set; request sends nothing until setParams supplies another value.
	 */
	private int userId = -1;
	
	public AddContactsProtocol() {
		// reqDto has no initializer, so it is always null here and the DTO is built once per
		// instance.
		if (reqDto == null) {
			reqDto = new AddContactsReqDto();
			reqDto.setUserId(UserInfo.getInstance().getUserId());
			reqDto.setToken(UserInfo.getInstance().getToken());
		}
	}
	
	public void setParams(int userId, String[] mobiles, String addedFrom) {
		this.userId = userId;
		reqDto.setMobiles(mobiles);
		reqDto.setAddedFrom(addedFrom);
	}
	
	/**
	 * Wraps the single number in a one-element array, so the DTO holds the same shape as in the
	 * array overload.
	 */
	public void setParams(int userId, String mobile, String addedFrom) {
		this.userId = userId;
		reqDto.setMobiles(new String[]{mobile});
		reqDto.setAddedFrom(addedFrom);
	}
	
	@Override
	public void request(Handler mHandler) {
		// A new task is built on every call.
		task = new PostTask<AddContactsReqDto, ContactsRspDto>(Constants.URL_addContacts, ContactsRspDto.class, mHandler, Constants.MSG_addContacts);
		
		task.setReqDto(reqDto);
		
		// While userId is still -1 the task is built and given the DTO but never executed, so the
		// handler gets no message.
		if (userId != -1) {
			task.execute(userId);
		}
		
	}

	/**
	 * Before the first request call task is null.
	 */
	public ContactsRspDto getResult() {
		return task.getResult();
	}
	
	public void showLoading(Context context) {
		task.showLoading(context);
	}
	
	public void dismissLoading() {
		task.dismissLoading();
	}
}
