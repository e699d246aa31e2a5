/*
 * Fetches several file records in one GET task. The ids go as a single string, along with the
 * logged-in user's id and token. Results reach the handler under the get-files message code, and
 * getResult and the loading methods use the task from the latest request.
 */
package com.caltetor.yb.protocol;

import android.content.Context;
import android.os.Handler;

import com.caltetor.base.http.GetTask;
import com.caltetor.yb.bean.rsp.FilesRspDto;
import com.caltetor.yb.constants.Constants;
import com.caltetor.yb.user.UserInfo;

public class GetFilesProtocol implements BaseProtocol{
	private GetTask<FilesRspDto> task;	

	private String fileIds;
	
	public void setParams(String fileIds) {
		this.fileIds = fileIds;
	}
	
	@Override
	public void request(Handler mHandler) {
		task = new GetTask<FilesRspDto>(Constants.URL_getFiles, FilesRspDto.class, mHandler, Constants.MSG_getFiles);
		
		// A null or empty id string builds the task but executes nothing, so the handler gets no
		// message.
		if (fileIds != null && !fileIds.equals("")) {
			task.execute(fileIds, UserInfo.getInstance().getUserId(), UserInfo.getInstance().getToken());
		}
	}

	public FilesRspDto getResult() {
		return task.getResult();
	}
	
	public void showLoading(Context context) {
		task.showLoading(context);
	}
	
	public void dismissLoading() {
		task.dismissLoading();
	}
}
