/*
 * Posts reqDto as JSON to the url and keeps the JSON response converted into outClazz. setReqDto
 * must be called before execute, or doInBackground returns null without any request or message.
 * Outcomes reach the handler as in the other tasks: the caller's id on success, the server's error
 * from the shared error handler, or the connect-wrong message otherwise.
 */
package com.caltetor.base.http;

import android.content.Context;
import android.os.Handler;

import com.lidroid.xutils.util.LogUtils;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class PostTask<I,O> extends BaseTask {
	
	private static final String TAG = "POST_TASK";
	private Handler handler;
	private int msg;

	private I reqDto;
	private String url ;
	private Class<O> outClazz;
	private O rspDto;
	
	public PostTask(String url, Class<O> outClazz, Handler handler, int msg){
		this.url = url;
		this.outClazz =outClazz;
		this.handler = handler;   
		this.msg = msg;
		
	}
	@Override
	protected Object doInBackground(Object... params) {
		
		// A missing body sends nothing to the handler, so a caller waiting on a message gets none.
		if (reqDto == null){
			return null;
		}else{
			try {
				HttpHeaders reqHeaders = new HttpHeaders();
				// Marks the body as JSON so the Jackson converter is chosen to write reqDto.
				reqHeaders.setContentType(MediaType.APPLICATION_JSON);
				HttpEntity<I> reqEntity = new HttpEntity<I>(reqDto, reqHeaders);
				RestTemplate requestTemplate = new RestTemplate();
		        requestTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
		        requestTemplate.setRequestFactory(new HttpComponentsClientHttpRequestFactory());
		        setErrorHandler(requestTemplate, handler);
		        // params fill the url's template variables; rspDto stays null if this throws.
		        rspDto = requestTemplate.postForObject(url, reqEntity, outClazz, params );
		        if(handler != null && msg != 0){
		          handler.sendEmptyMessage(msg);
		        }
		
				} catch (Exception e) {
	        LogUtils.e("POST: "+e.getMessage());
				this.dismissLoadingDialog();
				this.sendConnectWrongMsg(handler);
			}
        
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
