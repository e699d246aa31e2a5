/*
 * Fetches one file record by id with a GET task. The task sends the logged-in user's id and token
 * and reports to the handler under the get-file message code. getResult and the loading methods
 * act on the task from the latest request.
 */
package com.caltetor.yb.protocol;

import android.content.Context;
import android.os.Handler;

import com.caltetor.base.http.GetTask;
import com.caltetor.yb.bean.rsp.FileRspDto;
import com.caltetor.yb.constants.Constants;
import com.caltetor.yb.user.UserInfo;

public class GetFileProtocol implements BaseProtocol{
	private GetTask<FileRspDto> task;	

	private Long fileId = -1l;
	
	public void setParams(Long fileId) {
		this.fileId = fileId;
	}
	
	@Override
	public void request(Handler mHandler) {
		task = new GetTask<FileRspDto>(Constants.URL_getFile, FileRspDto.class, mHandler, Constants.MSG_getFile);
		
		// Skips execution when fileId is null or still -1; the null check comes first, so the
		// unboxing comparison never sees a null.
		if (fileId != null && fileId != -1l) {
			task.execute(fileId, UserInfo.getInstance().getUserId(), UserInfo.getInstance().getToken());
		}
	}

	public FileRspDto getResult() {
		return task.getResult();
	}
	
	public void showLoading(Context context) {
		task.showLoading(context);
	}
	
	public void dismissLoading() {
		task.dismissLoading();
	}
}
