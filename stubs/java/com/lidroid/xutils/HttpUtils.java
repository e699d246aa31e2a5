// Stand-in for xUtils 2 (com.lidroid.xutils.HttpUtils, not served by any registry): asynchronous HTTP
// with Apache HttpClient 4.3 on a background thread, callbacks on the main thread.
package com.lidroid.xutils;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * HTTP 请求工具：请求在后台线程执行，结果（响应体为字符串）在主线程回调；状态码 300 及以上算失败。
 */
public class HttpUtils {
	private final int timeout;

	/** @param connTimeout 连接和读取超时（毫秒） */
	public HttpUtils(int connTimeout) {
		timeout = connTimeout;
	}

	/**
	 * This stub returns nothing, whereas xUtils' send returns an HttpHandler for cancelling the
	 * request. It also builds and shuts down a new DefaultHttpClient for each request instead of
	 * reusing one client.
	 */
	@SuppressWarnings("unchecked")
	public <T> void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<T> callBack) {
		final Handler main = new Handler(Looper.getMainLooper());
		AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
			DefaultHttpClient client = new DefaultHttpClient();
			HttpConnectionParams.setConnectionTimeout(client.getParams(), timeout);
			HttpConnectionParams.setSoTimeout(client.getParams(), timeout);
			try {
				HttpRequest request = new HttpRequest(method, url);
				if (params != null) {
					request.setHeaders(params.getHeaders());
					request.setEntity(params.getEntity());
				}
				HttpResponse response = client.execute(request);
				StatusLine status = response.getStatusLine();
				HttpEntity entity = response.getEntity();
				String body = entity == null ? "" : EntityUtils.toString(entity, "UTF-8");
				if (status.getStatusCode() < 300) {
					ResponseInfo<T> info = new ResponseInfo<T>((T) body);
					main.post(() -> callBack.onSuccess(info));
				} else {
					HttpException error = new HttpException(status.getStatusCode() + " " + status.getReasonPhrase());
					main.post(() -> callBack.onFailure(error, error.getMessage()));
				}
			} catch (Exception e) {
				HttpException error = new HttpException(e);
				main.post(() -> callBack.onFailure(error, e.getMessage()));
			} finally {
				client.getConnectionManager().shutdown();
			}
		});
	}
}
