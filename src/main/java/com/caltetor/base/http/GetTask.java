/*
 * Runs a GET in the background, converting the JSON body into outClazz with Jackson and keeping it
 * as the task's result. Success sends the caller's message id to the handler; any exception logs,
 * closes the dialog and sends the connect-wrong message, which is held back if the error handler
 * already reported the server error.
 */
package com.caltetor.base.http;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class GetTask<O> extends BaseTask{
	
	private static final String TAG = "GET_TASK";
	private Handler handler;
	private int msg;

	private String url ;
	private Class<O> outClazz;
	private O rspDto;
	
	public GetTask(String url, Class<O> outClazz, Handler handler, int msg){
		this.url = url;
		this.outClazz =outClazz;
		this.handler = handler;
		this.msg = msg;
		
	}
	@Override
	protected Object doInBackground(Object... params) {
		
		try {
			
			RestTemplate requestTemplate = new RestTemplate();
			setErrorHandler(requestTemplate, handler);
	        // The Jackson converter is appended to the defaults so a JSON body maps onto outClazz.
	        requestTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
	        // Requests go through Apache HttpComponents rather than the default JDK connection.
	        requestTemplate.setRequestFactory(new HttpComponentsClientHttpRequestFactory());
	        // rspDto stays null on failure, so getResult() and the return value are null then.
	        rspDto = requestTemplate.getForObject(url, outClazz, params);
	        // Sent only after rspDto is set, so a handler reading getResult() sees the response.
	        if(handler != null && msg != 0){
	          handler.sendEmptyMessage(msg);
	        }
	
			} catch (Exception e) {
				Log.e(TAG, String.valueOf(e.getMessage()));
				this.dismissLoadingDialog();
				this.sendConnectWrongMsg(handler);
			}
        
	    return rspDto; 
	}

	
	public O getResult(){
		return rspDto;
	}
	
	public void showLoading(Context context){
		this.showLoadingDialog(context);
	}
	
	public void dismissLoading(){
		this.dismissLoadingDialog();
	}
}
