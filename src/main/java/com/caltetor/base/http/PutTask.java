/*
 * Sends reqDto as a JSON PUT and keeps the response body, converted to outClazz, as the task's
 * result. reqDto must be set through setReqDto before execute; with it null the task returns null
 * at once and the handler hears nothing. On success the caller's message id goes to the handler;
 * on a status of 400 or more the shared error handler sends the server's error; other exceptions
 * dismiss the dialog and send the connect-wrong message.
 */
package com.caltetor.base.http;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class PutTask<I,O> extends BaseTask  {
	
private static final String TAG = "PUT_TASK";
	
	private Handler handler;
	private int msg;
	private I reqDto;
	private String url ;
	private Class<O> outClazz;
	private O rspDto;
	
	public PutTask(String url, Class<O> outClazz, Handler handler, int msg){
		this.url = url;
		this.outClazz =outClazz;
		this.handler = handler;
		this.msg = msg;
		
	}
	@Override
	protected Object doInBackground(Object... params) {
		
		if(reqDto == null){
			return null;
		}else{
			try {
				HttpHeaders reqHeaders = new HttpHeaders();
				reqHeaders.setContentType(MediaType.APPLICATION_JSON);
				HttpEntity<I> reqEntity = new HttpEntity<I>(reqDto, reqHeaders);
				RestTemplate requestTemplate = new RestTemplate();
				requestTemplate.setRequestFactory(new HttpComponentsClientHttpRequestFactory());
		        requestTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
		        this.setErrorHandler(requestTemplate,handler);
		        // exchange is used instead of put() because put() returns no body, while here the
		        // response is read into rspDto.
		        rspDto = requestTemplate.exchange(url, HttpMethod.PUT,reqEntity,outClazz,params).getBody();
		        // A message id of 0 suppresses the success message, as in the other tasks.
		        if(handler != null && msg != 0){
		          handler.sendEmptyMessage(msg);
		        }
		
			} catch (Exception e) {
				Log.e(TAG, String.valueOf(e.getMessage()));
				this.dismissLoadingDialog();
				this.sendConnectWrongMsg(handler);
			}
		    // Null after a failed request, since rspDto is only set when exchange returns.
		    return rspDto; 
		}
	}
	
	public void setReqDto(I reqDto){
		this.reqDto = reqDto;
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
