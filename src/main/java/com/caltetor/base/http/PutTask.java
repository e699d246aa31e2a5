package com.caltetor.base.http;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class PutTask<I,O> extends BaseTask  {
	
private static final String TAG = "PUT_TASK";
	
	private Handler handler;
	private int msg;
	private I iObj;
	private String url ;
	private Class<O> outClazz;
	private O oObj;
	
	public PutTask(String url, Class<O> outClazz, Handler handler, int msg){
		this.url = url;
		this.outClazz =outClazz;
		this.handler = handler;
		this.msg = msg;
		
	}
	@Override
	protected Object doInBackground(Object... params) {
		
		// Without a request DTO set via setReqDto, the task returns null silently.
		if(iObj == null){
			return null;
		}else{
			try {
				HttpHeaders rspHeaders = new HttpHeaders();
				rspHeaders.setContentType(MediaType.APPLICATION_JSON);
				HttpEntity<I> rspEntity = new HttpEntity<I>(iObj, rspHeaders);
				RestTemplate requestTemplate = new RestTemplate();
				requestTemplate.setRequestFactory(new HttpComponentsClientHttpRequestFactory());
		        requestTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
		        this.setErrorHandler(requestTemplate,handler);
		        // exchange is used instead of put() because put() returns no body, while here the
		        // response is read into oObj.
		        ResponseEntity<O> rsp = requestTemplate.exchange(url, HttpMethod.PUT,rspEntity,outClazz,params);
		        oObj = rsp.getBody();
		        if(handler != null && msg != 0){
		          handler.sendEmptyMessage(msg);
		        }
		
			} catch (Exception e) {
				Log.e(TAG, String.valueOf(e.getMessage()));
				this.dismissLoadingDialog();
				this.sendConnectWrongMsg(handler);
			}
		    return oObj; 
		}
	}
	
	public void setReqDto(I i){
		iObj = i;
	}
	
	public O getResult(){
		return oObj;
	}
	
	public void showLoading(Context context){
		this.showLoadingDialog(context);
	}
	
	public void dismissLoading(){
		this.dismissLoadingDialog();
	}
}
