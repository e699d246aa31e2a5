/*
 * Sends one HTTP request through xUtils and turns the string reply into an object of the caller's
 * class with Gson. The caller sets the url, the method and an optional JSON body, then calls
 * request with a Handler, a message code and the target class. On success the parsed object is
 * stored in result before the code is posted, so the receiver reads it through getResult.
 * Transport failures and unparsable replies post Constants.MSG_error instead, with no object
 * attached.
 */
package com.caltetor.base.http;

import android.annotation.SuppressLint;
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
import com.lidroid.xutils.util.LogUtils;
import com.caltetor.yb.constants.Constants;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 自定义的基于xutils请求的协议处理类
 */
public class XutilsProtocol<T> {
    private String url;
    private HttpUtils httpUtils;
    private HttpRequest.HttpMethod httpMethod;

    /**
     * Only the success callback writes this, and the value is kept between calls, so a failed or
     * unparsable reply leaves the earlier object in place.
     */
    private T result;

    private JSONObject params;

    public XutilsProtocol()
    {
        // The field is still null while the constructor runs, so each instance builds its own
        // HttpUtils with a 30000 ms timeout.
        if (null == httpUtils)
        {
            httpUtils = new HttpUtils(30000);
        }
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    public void setHttpMethod(HttpRequest.HttpMethod httpMethod)
    {
        this.httpMethod = httpMethod;
    }

    public void setJsonParams(JSONObject params)
    {
        this.params = params;
    }

    public void request(final Handler handler, final int msgWhat, final Class<T> clazz)
    {
        RequestParams requestParams = new RequestParams();
        // Without params the request goes out with no body; an encoding error is only printed, and
        // the request is still sent, without the JSON body.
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
        }
        // url and httpMethod must be set before this call, since they are read here as they stand.
        httpUtils.send(httpMethod, url, requestParams, new RequestCallBack<String>() {

            @SuppressLint("NewApi")
			@Override
            public void onFailure(HttpException error, String msg) {
                LogUtils.e(error.getMessage() + "   " + msg);
                handler.sendEmptyMessage(Constants.MSG_error);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String json = responseInfo.result;
                LogUtils.i(json);
                // Dates in the response must match this pattern, e.g. 2000-01-31T08:05:09.123, or
                // the reply counts as failed (241).
                Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").create();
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
