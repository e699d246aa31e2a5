/*
 * Posts a JSON body to a url through xUtils and parses the string reply with Gson into the
 * caller's class. setUrl and setJsonParams come first; request then takes a Handler, a message
 * code and the target class. The parsed object waits in result for getResult once the code
 * arrives. The method is fixed to POST, and setFile only stores a File for the check inside
 * request. Transport errors and JsonParseException both post Constants.MSG_error with no object
 * attached.
 */
package com.caltetor.base.http;

import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.entity.BodyParamsEntity;
import com.lidroid.xutils.http.client.entity.FileUploadEntity;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.FileBody;
import com.lidroid.xutils.util.LogUtils;
import com.caltetor.yb.constants.Constants;

import java.io.File;
import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 自定义的基于xutils请求的协议处理类
 */
public class XutilsUploadProtocol<T> {
    private String url;
    private HttpUtils httpUtils;

    /**
     * Shared between the callback that writes it and getResult: it is replaced on each successful
     * parse and otherwise keeps its last value, so after a failure getResult still returns the
     * earlier object, or null if none.
     */
    private T result;

    private JSONObject params;

    private File file;

    public XutilsUploadProtocol()
    {
        // As the field starts null, every new instance builds its own HttpUtils with the 30000 ms
        // timeout.
        if (null == httpUtils)
        {
            httpUtils = new HttpUtils(30000);
        }
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    public void setJsonParams(JSONObject params)
    {
        this.params = params;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public void request(final Handler handler, final int msgWhat, final Class<T> clazz)
    {
        RequestParams requestParams = new RequestParams();
        // The file check sits inside this block, so a file is looked at only when JSON params are
        // also set; if encoding fails the request still goes out, without a body.
        if (null != params)
        {
            try
            {
                StringEntity entity = new StringEntity(params.toString(), "application/json", "UTF-8");
                requestParams.setContentType("application/json");
                requestParams.setBodyEntity(entity);

                requestParams.addHeader("content-type", "application/json");

            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }
            // these entities are built but never attached to the request, and only with a file
            if (null != file)
            {
                FileUploadEntity fileUploadEntity = new FileUploadEntity(file, "application/octetstream");
                MultipartEntity multipartEntity = new MultipartEntity();
                BodyParamsEntity b=new BodyParamsEntity();
                FileBody fb=new FileBody(file);
            }
        }
        // POST is used whatever the caller wants, and url must be set before request is called.
        httpUtils.send(HttpRequest.HttpMethod.POST, url, requestParams, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtils.e(error + "   " + msg);
                handler.sendEmptyMessage(Constants.MSG_error);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String json = responseInfo.result;
                LogUtils.i(json);
                Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").create();
                // Parsed before the message is posted, so the receiver can read getResult() at
                // once; malformed JSON or dates send 241 instead.
                try {
                    result = gson.fromJson(json, clazz);
                } catch (JsonParseException e) {
                    handler.sendEmptyMessage(Constants.MSG_error);
                    return;
                }
                handler.sendEmptyMessage(msgWhat);
            }
        });
    }

    public T getResult()
    {
        return result;
    }
}
