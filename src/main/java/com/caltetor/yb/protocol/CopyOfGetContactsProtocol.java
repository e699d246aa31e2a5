/*
 * Fetches a page of contacts with an HTTP GET through XutilsProtocol rather than a task. request
 * builds a new XutilsProtocol each time. The URL comes from a format template filled with the
 * target userId, the logged-in user's id and token, and the page. The handler is notified under
 * the contacts message code, and getResult reads from the last protocol built, so request must run
 * first.
 */
package com.caltetor.yb.protocol;

import android.os.Handler;

import com.lidroid.xutils.http.client.HttpRequest;
import com.caltetor.base.http.XutilsProtocol;
import com.caltetor.yb.bean.rsp.ContactsRspDto;
import com.caltetor.yb.constants.Constants;
import com.caltetor.yb.user.UserInfo;

public class CopyOfGetContactsProtocol implements BaseProtocol{
	private XutilsProtocol<ContactsRspDto> protocol;

	/**
	 * Paging starts at 1 unless setParams or setPage changes it.
	 */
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
		protocol = new XutilsProtocol<ContactsRspDto>();
		protocol.setHttpMethod(HttpRequest.HttpMethod.GET);
		// No check on userId: if it was never set, -1 is formatted into the URL and the request is
		// still sent.
		String url = String.format(Constants.URL_getContactsTest, userId, UserInfo.getInstance().getUserId(), UserInfo.getInstance().getToken(), page);
		protocol.setUrl(url);
		// GetContactsProtocol sends the same code, so the handler cannot tell the two apart.
		protocol.request(mHandler, Constants.MSG_getContacts, ContactsRspDto.class);
	}

	public ContactsRspDto getResult() {
		return protocol.getResult();
	}
}
