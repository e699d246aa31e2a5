/*
 * Shared base for the HTTP tasks, which run a RestTemplate request in doInBackground and report to
 * an Android Handler. setErrorHandler turns any status of 400 or above into Constants.MSG_error
 * carrying the server's ErrorDto and sets serverErrorSent, which sendConnectWrongMsg reads to
 * avoid a second message. The loading dialog lives in one field shared by the show and dismiss
 * methods.
 */
package com.caltetor.base.http;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.gson.Gson;
import com.lidroid.xutils.util.LogUtils;
import com.caltetor.base.bean.BaseRspDto;
import com.caltetor.yb.R;
import com.caltetor.yb.constants.Constants;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.springframework.http.client.ClientHttpResponse;
import org.springframework.web.client.ResponseErrorHandler;
import org.springframework.web.client.RestTemplate;

public class BaseTask extends AsyncTask<Object, Object, Object>{

	private static final String TAG  = "BASE_TASK";
	private Dialog loading;
	/**
	 * Set by the error handler and not cleared here; an AsyncTask runs only once, so it covers
	 * that one request.
	 */
	private boolean serverErrorSent;
	@Override
	protected Object doInBackground(Object... params) {
		Log.i(TAG, "REQUEST");
		// The base makes no request; subclasses override this.
		return null;
	}

	protected void sendConnectWrongMsg(Handler handler){
	
		// Not sent after the server's own error (241), nor without a handler.
		if (handler != null && !serverErrorSent) {
			handler.sendEmptyMessage(Constants.MSG_connectWrong);
		}
	
	}
	protected void setErrorHandler(RestTemplate requestTemplate,final Handler handler ){
		requestTemplate.setErrorHandler(new ResponseErrorHandler(){

			@Override
			public boolean hasError(ClientHttpResponse response) throws IOException {
				// Any 4xx or 5xx status counts as an error: 404 goes on to handleError, while 304
				// does not.
				if (response.getStatusCode().value() >= 400) {
		            Log.e(TAG, "HAS ERROR" );
					return true;
		          }
		          Log.i(TAG, "NO ERROR");
				return false;
			}

			@Override
			public void handleError(ClientHttpResponse response) throws IOException {
				Log.e(TAG, "status code: " + response.getStatusCode().value());
				InputStream is = response.getBody();
				String line ="";
				String result = "";
				// The body is read line by line and joined without newlines, which JSON parsing
				// tolerates.
				BufferedReader br = new BufferedReader(new InputStreamReader(is,"UTF-8" ));
				while ((line = br.readLine()) != null) {
					result += line;
				}
				Gson gson = new Gson();
				BaseRspDto rspDto = gson.fromJson(result, BaseRspDto.class);
		    	  LogUtils.e("err code:"+rspDto.getErr().getCode()+" err msg:" + rspDto.getErr().getMsg());
		    	  
		    		Message msg = new Message();
	                msg.obj = rspDto.getErr();
	                msg.what = Constants.MSG_error;
		            handler.sendMessage(msg);
		            serverErrorSent = true;
		            // Ends the request here, so the task sends neither its success message nor 240.
		            throw new IOException("status " + response.getStatusCode().value());
		        }
		});

	}

	protected void showLoadingDialog(Context mContext) {
		// A new dialog is made only when none is showing, so repeated calls do not stack dialogs.
		if(loading == null || !loading.isShowing()){
		loading = new AlertDialog.Builder(mContext).create();
		loading.setCanceledOnTouchOutside(false);
		loading.show();
		// Content is set after show(), once the AlertDialog has created its own layout, so this
		// layout replaces it.
		loading.setContentView(R.layout.dialog_loading);
		}
	}
	
	protected void dismissLoadingDialog() {
		// Does nothing when no dialog was made or it is already hidden.
		if(loading!= null && loading.isShowing()){
		loading.dismiss();
		}
	}
	
}
