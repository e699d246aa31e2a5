/*
 * Fetches contacts with a GET task in one of two modes, either by a string of mobile numbers or by
 * page. The setters record the target user, the numbers and the page. request builds a new GetTask
 * each time and chooses the mode from those fields. It sends the logged-in user's id and token
 * with them, and the result arrives at the handler under the contacts message code. getResult and
 * the loading methods need a prior request.
 */
package com.caltetor.yb.protocol;

import android.content.Context;
import android.os.Handler;

import com.caltetor.base.http.GetTask;
import com.caltetor.yb.bean.rsp.ContactsRspDto;
import com.caltetor.yb.constants.Constants;
import com.caltetor.yb.user.UserInfo;

public class GetContactsProtocol implements BaseProtocol{
	private GetTask<ContactsRspDto> task;	

	private int page = 1;
	private int userId = -1;
	private String mobiles;
	
	public void setParams(int userId, String mobiles) {
		this.userId = userId;
		this.mobiles = mobiles;
	}
	
	public void setParams(int userId, int page) {
		this.userId = userId;
		this.page = page;
	}
	
	public void setPage(int page) {
		this.page = page;
	}
	
	@Override
	public void request(Handler mHandler) {
		task = new GetTask<ContactsRspDto>(Constants.URL_getContacts, ContactsRspDto.class, mHandler, Constants.MSG_getContacts);
		
		// Numbers take priority. Example: userId 5 with mobiles "138..." sends the numbers and
		// null for page, while userId 5 with mobiles "" and page 2 sends null for mobiles and page
		// 2. When userId is -1, or there are no numbers and page is 0, nothing is executed.
		if ((userId != -1) && (mobiles != null && !mobiles.equals(""))) {
			task.execute(userId, UserInfo.getInstance().getUserId(), UserInfo.getInstance().getToken(), mobiles, null);
		}else if ((userId != -1) && (mobiles == null || mobiles.equals("")) && (page != 0)) {
			task.execute(userId, UserInfo.getInstance().getUserId(), UserInfo.getInstance().getToken(), null, page);
		}
	}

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
