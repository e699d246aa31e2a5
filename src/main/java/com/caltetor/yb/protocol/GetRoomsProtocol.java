/*
 * Fetches a list of rooms of one type with a GET task, in one of two modes. It either pages by
 * page number or starts from a given from value with a fixed page size. The setters choose the
 * mode: setting from switches to the second mode. request builds a new task each time that reports
 * to the handler under the rooms message code.
 */
package com.caltetor.yb.protocol;

import android.content.Context;
import android.os.Handler;

import com.caltetor.base.http.GetTask;
import com.caltetor.yb.bean.rsp.RoomsRspDto;
import com.caltetor.yb.constants.Constants;
import com.caltetor.yb.user.UserInfo;

import java.util.Date;

public class GetRoomsProtocol implements BaseProtocol{
	private GetTask<RoomsRspDto> task;	

	private int page = 1;
	private int type = 0;
	private String from;
	private Date to;
	/**
	 * Fixed at 50 and sent only in the from mode.
	 */
	private int pageSize = 50;
	
	public void setParams(int type, int page) {
		this.type = type;
		this.page = page;
	}
	
	/**
	 * Nothing clears from, so once it is set, later calls to setParams(type, page) still take the
	 * from branch.
	 */
	public void setParams(int type, String from) {
		this.type = type;
		this.from = from;
	}
	
	public void setPage(int page) {
		this.page = page;
	}
	
	@Override
	public void request(Handler mHandler) {
		task = new GetTask<RoomsRspDto>(Constants.URL_getRooms, RoomsRspDto.class, mHandler, Constants.MSG_getRooms);
		
	
		// Page mode sends the page with null for from and for the next argument, and
		// Integer.MIN_VALUE as the last one. From mode puts Integer.MIN_VALUE in the page slot and
		// sends from, null and pageSize.
		if (from == null) {
			task.execute(UserInfo.getInstance().getUserId(), UserInfo.getInstance().getToken(), type, page, null, null, Integer.MIN_VALUE);
		} else {
			task.execute(UserInfo.getInstance().getUserId(), UserInfo.getInstance().getToken(), type, Integer.MIN_VALUE, from, null, pageSize);
		}
	}

	public RoomsRspDto getResult() {
		return task.getResult();
	}
	
	public void showLoading(Context context) {
		task.showLoading(context);
	}
	
	public void dismissLoading() {
		task.dismissLoading();
	}
}
