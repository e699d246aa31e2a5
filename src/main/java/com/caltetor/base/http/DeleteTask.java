/*
 * Sends a DELETE to the url, filling its template from the execute arguments, and on success sends
 * the caller's message id to the handler. Failures log, dismiss the dialog and send the
 * connect-wrong message.
 */
package com.caltetor.base.http;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class DeleteTask<O> extends BaseTask{
	
	private static final String TAG = "DELETE_TASK";
	private Handler handler;
	private int msg;

	private String url ;
	private Class<O> outClazz;
	private O rspDto;
	
	public DeleteTask(String url, Class<O> outClazz, Handler handler, int msg){
		this.url = url;
		this.outClazz =outClazz;
		this.handler = handler;
		this.msg = msg;
		
	}
	@Override
	protected Object doInBackground(Object... params) {
		
		try {
			
			RestTemplate requestTemplate = new RestTemplate();
			// Server errors send 241 from the error handler, which then ends the request.
			setErrorHandler(requestTemplate, handler);
	        requestTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
	        requestTemplate.setRequestFactory(new HttpComponentsClientHttpRequestFactory());
	        // The execute arguments fill the url's template variables in order, e.g. url
	        // '/item/{id}' with params {5} deletes '/item/5'.
	        requestTemplate.delete(url, params );
	        // A message id of 0 means the caller wants no success message.
	        if(handler != null && msg != 0){
	          handler.sendEmptyMessage(msg);
	        }
	
			} catch (Exception e) {
				Log.e(TAG, String.valueOf(e.getMessage()));
				this.dismissLoadingDialog();
				this.sendConnectWrongMsg(handler);
			}
        
	    return null; 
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
