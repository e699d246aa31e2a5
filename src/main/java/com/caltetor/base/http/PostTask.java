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

	private I iObj;
	private String url ;
	private Class<O> outClazz;
	private O oObj;
	
	public PostTask(String url, Class<O> outClazz, Handler handler, int msg){
		this.url = url;
		this.outClazz =outClazz;
		this.handler = handler;   
		this.msg = msg;
		
	}
	@Override
	protected Object doInBackground(Object... params) {
		
		// setReqDto must be called before execute. Otherwise nothing is sent and no message is
		// posted.
		if (iObj == null){
			return null;
		}else{
			try {
				HttpHeaders rspHeaders = new HttpHeaders();
				rspHeaders.setContentType(MediaType.APPLICATION_JSON);
				HttpEntity<I> rspEntity = new HttpEntity<I>(iObj, rspHeaders);
				RestTemplate requestTemplate = new RestTemplate();
		        requestTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
		        requestTemplate.setRequestFactory(new HttpComponentsClientHttpRequestFactory());
		        setErrorHandler(requestTemplate, handler);
		        // The request body is serialised as JSON by the Jackson converter added above.
		        // params expand URI variables.
		        oObj = requestTemplate.postForObject(url, rspEntity, outClazz, params );
		        if(handler != null && msg != 0){
		          handler.sendEmptyMessage(msg);
		        }
		
				} catch (Exception e) {
	        LogUtils.e("POST: "+e.getMessage());
				// Dismissing a dialog from the background thread touches UI state off the main
				// thread.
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
