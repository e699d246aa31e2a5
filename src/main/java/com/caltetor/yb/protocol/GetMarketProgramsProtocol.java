/*
 * Fetches one page of market programs with a GET task, sending the logged-in user's id and token.
 * Each request builds a new task that reports to the handler under the market-programs message
 * code. getResult and the loading methods use that task.
 */
package com.caltetor.yb.protocol;

import android.content.Context;
import android.os.Handler;

import com.caltetor.base.http.GetTask;
import com.caltetor.yb.bean.rsp.MarketProgramsDto;
import com.caltetor.yb.constants.Constants;
import com.caltetor.yb.user.UserInfo;

public class GetMarketProgramsProtocol implements BaseProtocol{
	private GetTask<MarketProgramsDto> task;
	
	private int page = 1;
	
	public void setParams(int page) {
		this.page = page;
	}

	@Override
	public void request(Handler mHandler) {
		task = new GetTask<MarketProgramsDto>(Constants.URL_getMarketPrograms, MarketProgramsDto.class, mHandler, Constants.MSG_getMarketPrograms);
		// No guard: this always executes, with page 1 unless setParams changed it.
		task.execute(UserInfo.getInstance().getUserId(), UserInfo.getInstance().getToken(), page);
	}

	public MarketProgramsDto getResult() {
		return task.getResult();
	}
	
	public void showLoading(Context context) {
		task.showLoading(context);
	}
	
	public void dismissLoading() {
		task.dismissLoading();
	}
}
