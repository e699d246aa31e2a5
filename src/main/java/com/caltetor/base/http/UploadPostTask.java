/*
 * Uploads a file with JSON metadata as a multipart POST, by one of two paths chosen from what
 * setParams stored. With a Resource it builds 'metadata' and 'file' parts for a RestTemplate with
 * form, Jackson and resource converters; with a File it builds the same two parts through Apache's
 * MultipartEntityBuilder, filling the metadata from UserInfo and the UploadFileReqDto fields, and
 * parses the reply with Gson. setReqDto must be called before execute, or nothing is sent. Both
 * paths put the response object itself in the handler message.
 */
package com.caltetor.base.http;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lidroid.xutils.util.LogUtils;
import com.caltetor.base.bean.BaseRspDto;
import com.caltetor.yb.bean.req.UploadFileReqDto;
import com.caltetor.yb.constants.Constants;
import com.caltetor.yb.user.UserInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;
import org.springframework.core.io.Resource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.ResourceHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

public class UploadPostTask<I, O> extends BaseTask{

	private String url;
	private I reqDto;
	private O rspDto;
	private int msg;
	private Handler handler;
	private Resource res;
	private Class<O> outClazz;
	private MediaType fileMediaType;
	private File file;
	private String type;
	
	public UploadPostTask(String url, Resource res, MediaType fileMediaType, Class<O> outClazz, Handler handler, int msg ){
		setParams(url, res, fileMediaType, outClazz, handler, msg);
	}
	
	/**
	 * Empty constructor for callers that supply everything later through one of the setParams
	 * overloads.
	 */
	public UploadPostTask( ){
		
	}

	/**
	 * Stores the Resource path's inputs; the file field is left as it was.
	 */
	public void setParams(String url, Resource res, MediaType fileMediaType, Class<O> outClazz, Handler handler, int msg ){
		this.url = url;
		this.res = res;
		this.fileMediaType = fileMediaType;
		this.outClazz= outClazz;
		this.handler = handler;
		this.msg = msg;
			fileMediaType = MediaType.APPLICATION_OCTET_STREAM;
				
	}
	/**
	 * Stores the File path's inputs; fileMediaType is not used on this path, which always sends
	 * the file as binary.
	 */
	public void setParams(String url, File file, Class<O> outClazz, Handler handler, int msg ){
		this.url = url;
		this.file = file;
		this.outClazz= outClazz;
		this.handler = handler;
		this.msg = msg;
			
	}
	
	@Override
	protected Object doInBackground(Object... params) {
		if(reqDto == null){
			return null;
		}else{
		// res takes precedence: if both res and file are set, the File path never runs.
		if(res != null){
			try {
			MultiValueMap<String, Object> parts = new LinkedMultiValueMap<String, Object>();
			HttpHeaders jsonHeader = new HttpHeaders();
			jsonHeader.setContentType(MediaType.APPLICATION_JSON);
			HttpEntity<I> jsonPart = new HttpEntity<I>(reqDto, jsonHeader);
			
			HttpHeaders fileHeaders = new HttpHeaders();
			fileHeaders.setContentType(fileMediaType);
			HttpEntity<Resource> fileSystemResourcePart = new HttpEntity<Resource>(res, fileHeaders);
			
			// The part names 'metadata' and 'file' match those sent by the File path below.
			parts.add("metadata", jsonPart);
			parts.add("file", fileSystemResourcePart);
			HttpHeaders multiPartHeaders = new HttpHeaders();
			multiPartHeaders.setContentType(MediaType.MULTIPART_FORM_DATA);
			HttpEntity<?> partsEntity = new HttpEntity<Object>(parts,multiPartHeaders);
			HttpMessageConverter<?> jacksonConverter = new MappingJackson2HttpMessageConverter();
			HttpMessageConverter<?> resourceConverter = new ResourceHttpMessageConverter();
			FormHttpMessageConverter reqConverter = new FormHttpMessageConverter();
			// The form converter writes each part with these part converters, choosing Jackson for
			// the JSON part and the resource converter for the file.
			reqConverter.addPartConverter(jacksonConverter);
			reqConverter.addPartConverter(resourceConverter);
			// This converter list replaces the defaults, so only these three are used to write the
			// request and read the response.
			RestTemplate restTemplate = new RestTemplate(Arrays.asList(jacksonConverter,resourceConverter,reqConverter));
			restTemplate.setRequestFactory(new HttpComponentsClientHttpRequestFactory());
			this.setErrorHandler(restTemplate,handler);
			rspDto = restTemplate.postForObject(url, partsEntity, outClazz, params);
			// Unlike the other tasks, the message carries the response object and is sent even
			// when msg is 0.
			Message message = new Message();
	        message.what = msg;
	        message.obj = rspDto;
			handler.sendMessage(message);
			} catch (Exception e) {
				LogUtils.e("UPLOAD: " + e);
				this.dismissLoadingDialog();
				this.sendConnectWrongMsg(handler);
			}
		}else if(file != null){
			JSONObject obj = new JSONObject();
			try {
				obj.put("userId", UserInfo.getInstance().getUserId());
				obj.put("token", UserInfo.getInstance().getToken());
				// This path casts reqDto to UploadFileReqDto, so any other request type throws
				// ClassCastException, which lands in the catch below.
				obj.put("type", ((UploadFileReqDto)reqDto).getType());
				obj.put("mediaType", ((UploadFileReqDto)reqDto).getMediaType());
				
				HttpClient client = new DefaultHttpClient();
				
				HttpPost request = new HttpPost(url);
	            
	            MultipartEntityBuilder builder = MultipartEntityBuilder.create();
	            builder.setMode(HttpMultipartMode.STRICT);
	            builder.addBinaryBody("file", file, ContentType.DEFAULT_BINARY, file.getName());
	            builder.addTextBody("metadata", obj.toString(), ContentType.APPLICATION_JSON);
	            
	            org.apache.http.HttpEntity entity = builder.build();

	            request.setEntity(entity);
	           
	            HttpResponse response = client.execute(request);
	            InputStream is = response.getEntity().getContent();
	            BufferedReader in = new BufferedReader(new InputStreamReader(is));
	            StringBuffer buffer = new StringBuffer();
	            String line = "";
	            while ((line = in.readLine()) != null) {
	                buffer.append(line);
	            }
	            // Dates in the reply are parsed in an ISO-like form with milliseconds and no zone.
	            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").create();
	            Log.d("UPLOAD_TASK","upload="+buffer.toString());
	            rspDto = gson.fromJson(buffer.toString(), outClazz);
	            Message message = new Message();
	            // This path bypasses RestTemplate, so the shared error handler never runs; the
	            // status is checked here instead.
	            int stateCode = response.getStatusLine().getStatusCode();
	            if (stateCode == 200) {
		            message.what = msg;
		            message.obj = rspDto;
	            } else {
	            	message.what = Constants.MSG_error;
	            	// A non-200 reply must parse into a BaseRspDto subclass so its ErrorDto can be
	            	// sent as Constants.MSG_error.
	            	message.obj = ((BaseRspDto) rspDto).getErr();
	            }
				handler.sendMessage(message);
		            
			} catch (Exception e) {
		    	LogUtils.e("UPLOAD: " + e);
				this.dismissLoadingDialog();
				this.sendConnectWrongMsg(handler);
			}
		}
		}
		// Null when reqDto was missing, neither res nor file was set, or the request failed before
		// rspDto was assigned.
		return rspDto;
	}
	
	public void setReqDto(I i){
		reqDto = i;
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
