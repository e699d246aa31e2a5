/*
 * Shows a marketing activity's H5 page in a WebView and shares it to WeChat. onCreate reads the
 * MarketProgramDto passed under the "marketTeam" extra and splits its description into a share
 * image URL and share text. It then sets up the WebView. onResume loads the page with the current
 * user id appended and shows a loading dialog, which the WebViewClient closes when the page
 * finishes. The share button opens a dialog with two options; each picks a thumbnail from the app
 * icon or the BitmapCache, or starts a MyAsyncTask download on a cache miss, and sends the page
 * through WXShare. The async task reads the share fields, the WeChat API and the cache that
 * shareDialog stored on the activity.
 */
package com.caltetor.yb.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltetor.yb.R;
import com.caltetor.yb.bean.rsp.MarketProgramDto;
import com.caltetor.yb.cache.BitmapCache;
import com.caltetor.yb.user.UserInfo;
import com.caltetor.yb.wxapi.WXShare;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 营销活动详情页
 */
public class YoMarketTeamActivity extends BaseActivity {

	private Context mContext;
	private WebView mWebView;
	private Dialog loading;
	private TextView mTitle;
	private ImageView mBackBtn, mShareBtn;
	/**
	 * urlh5 is the page loaded on every resume; the three share fields come from the DTO and its
	 * description.
	 */
	private String urlh5, shareUrl, shareImgUrl, shareContent;
	/**
	 * Created and registered anew each time the share dialog opens; MyAsyncTask keeps using it
	 * after the dialog is dismissed.
	 */
	private IWXAPI api_wx;
	private MarketProgramDto marketProgramDto;
	/**
	 * Replaced with a new BitmapCache each time shareDialog runs; onPostExecute stores downloaded
	 * thumbnails in it under shareImgUrl.
	 */
	private BitmapCache cache;
	/**
	 * Last thumbnail produced by MyAsyncTask, or the app icon when the download gave no usable
	 * image.
	 */
	private Bitmap thumb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_market_team);
		mContext = this;
		/** 接收营销活动数据 **/
		marketProgramDto = (MarketProgramDto) getIntent().getSerializableExtra(
				"marketTeam");
		if (marketProgramDto != null && marketProgramDto.getDescription() != null) {
			// The description packs image URL and share text as "imageUrl#text"; with fewer than
			// two parts both stay null and sharing sends null text with the app icon.
			String[] infos = marketProgramDto.getDescription().split("#");
			if (infos != null && infos.length > 1) {
				shareImgUrl = infos[0];
				shareContent = infos[1];
			}
		}

		mTitle = (TextView) findViewById(R.id.market_team_title);
		if (marketProgramDto != null) {
			if (marketProgramDto.getContentUrl() != null) {
				urlh5 = marketProgramDto.getContentUrl();
			}
			if (marketProgramDto.getTitle() != null) {
				mTitle.setText(marketProgramDto.getTitle());
			}
			if (marketProgramDto.getShareUrl() != null) {
				shareUrl = marketProgramDto.getShareUrl();
			}
		}
		mWebView = (WebView) findViewById(R.id.webView_market_team);
		mBackBtn = (ImageView) findViewById(R.id.market_team_back_btn);
		mShareBtn = (ImageView) findViewById(R.id.market_team_share);
		// With wide viewport and overview mode on, the page lays out at its own width and is
		// zoomed out to fit the screen, and the user can zoom in.
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setSupportZoom(true);
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.setDownloadListener(new MyWebViewDownLoadListener());
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				dismissLoadingDialog();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true means the WebView never navigates on its own: links starting with
				// http are loaded again in this same view, and any other scheme is dropped.
				if (url.startsWith("http") || url.startsWith("https")) {
					mWebView.loadUrl(url);
				}
				return true;
			}
		});
		mWebView.setWebChromeClient(new WebChromeClient());
		initListening();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so coming back from WeChat or the browser reloads the page. The
		// loading dialog is shown after loadUrl and closed by onPageFinished.
		mWebView.loadUrl(urlh5 + "?userId=" + UserInfo.getInstance().getUserId());
		showLoadingDialog(mContext);
	}

	private void initListening() {
		mBackBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		mShareBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				shareDialog();
			}
		});
	}

	private void shareDialog() {
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
		final AlertDialog dialog = alertBuilder.create();
		View shareView = LayoutInflater.from(this).inflate(
				R.layout.share_dialog, null);
		dialog.show();
		// The custom layout is set after show(), once the alert's window exists, so it replaces
		// the default alert content.
		dialog.getWindow().setContentView(shareView);

		api_wx = WXAPIFactory.createWXAPI(mContext, "YOUR_WX_APP_ID", true);
		api_wx.registerApp("YOUR_WX_APP_ID");
		TextView share2Friend = (TextView) shareView
				.findViewById(R.id.share_friend_weixin_team);
		TextView share2weixin = (TextView) shareView
				.findViewById(R.id.share_weixin_team);
		cache = new BitmapCache();
		share2Friend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!api_wx.isWXAppInstalled()) {
					weixinNotInstalledDialog();
				} else {
					// With no image URL the bundled icon is used; otherwise the cache is checked.
					// A cache miss starts a download whose "true" flag tells onPostExecute to
					// repeat this same timeline-style call.
					Bitmap bitmap = shareImgUrl == null ? BitmapFactory.decodeResource(getResources(),
							R.drawable.app_icon200) : cache.getBitmap(shareImgUrl);
					if (bitmap != null) {
						WXShare.sendWebImageToWX(api_wx, bitmap, true,
								shareUrl, "Yo 会", shareContent);
					} else if (bitmap == null) {
						String[] ss = { shareImgUrl, "true" };
						new MyAsyncTask().execute(ss);
					}
					// The dialog closes at once; a pending download still sends the share when it
					// finishes, using the activity's fields.
					dialog.dismiss();
				}
			}
		});
		share2weixin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!api_wx.isWXAppInstalled()) {
					weixinNotInstalledDialog();
				} else {
					Bitmap bitmap = shareImgUrl == null ? BitmapFactory.decodeResource(getResources(),
							R.drawable.app_icon200) : cache.getBitmap(shareImgUrl);
					if (bitmap != null) {
						// Title and description are passed in the reverse order to the other
						// option: the share text comes first and the fixed app name second.
						WXShare.sendWebImageToWX(api_wx, bitmap, false,
								shareUrl, shareContent, "Yo 会");
					} else if (bitmap == null) {
						String[] ss = { shareImgUrl, "false" };
						new MyAsyncTask().execute(ss);
					}
					dialog.dismiss();
				}
			}
		});
	}

	// 网络下载图片的线程类

	class MyAsyncTask extends AsyncTask<String, Integer, byte[]> {
		/**
		 * Holds params[1], "true" or "false". It is set on the background thread and read in
		 * onPostExecute, which AsyncTask runs afterwards on the UI thread.
		 */
		private String toTimeline;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected byte[] doInBackground(String... params) {
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(params[0]); // 请求路径
			toTimeline = params[1];
			// Starts empty, so a failed request, a null entity or any status other than 200
			// returns zero bytes instead of null.
			byte[] image = new byte[0];
			try {
				HttpResponse httpResponse = httpClient.execute(httpGet);
				HttpEntity httpEntity = httpResponse.getEntity();
				if (httpEntity != null && httpResponse.getStatusLine().getStatusCode() == 200) {
					image = EntityUtils.toByteArray(httpEntity);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Each task builds its own client, and its connection manager is shut down whether
				// or not the request succeeded.
				httpClient.getConnectionManager().shutdown();
			}
			return image;
		}

		// 缓存下载好的图片并分享到微信，下载失败时使用应用图标
		@Override
		protected void onPostExecute(byte[] result) {
			super.onPostExecute(result);
			// An empty array decodes to null, which selects the app-icon fallback; only images
			// that were really downloaded enter the cache.
			thumb = BitmapFactory.decodeByteArray(result, 0, result.length);
			if (thumb != null)
				cache.putBitmap(shareImgUrl, thumb);
			else
				thumb = BitmapFactory.decodeResource(getResources(),
						R.drawable.app_icon200);
			// A flag other than "true" or "false" sends nothing; the two calls repeat the argument
			// orders used by the dialog's two options.
			if (toTimeline.equals("true"))
				WXShare.sendWebImageToWX(api_wx, thumb, true, shareUrl,
						"Yo 会", shareContent);
			else if (toTimeline.equals("false"))
				WXShare.sendWebImageToWX(api_wx, thumb, false, shareUrl,
						shareContent, "Yo 会");
		}
	}

	private void weixinNotInstalledDialog() {
		// Cancel only closes the dialog; Download opens the WeChat website with an ACTION_VIEW
		// intent.
		new AlertDialog.Builder(mContext).setTitle("提示")
				.setMessage("您尚未安装微信，请先安装")
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						return;
					}
				}).setPositiveButton("下载", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						Uri content_url = Uri.parse("http://weixin.qq.com/");
						intent.setData(content_url);
						startActivity(intent);
					}
				}).show();
	}

	private void showLoadingDialog(Context context) {
		// A new dialog is made only when none is showing, so repeated resumes before a page
		// finishes do not stack loading dialogs.
		if (loading == null || !loading.isShowing()) {
			loading = new AlertDialog.Builder(context).create();
			loading.setCanceledOnTouchOutside(false);
			loading.show();
			loading.setContentView(R.layout.dialog_loading);
		}
	}

	private void dismissLoadingDialog() {
		if (loading != null && loading.isShowing()) {
			loading.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private class MyWebViewDownLoadListener implements
			DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			// Downloads started in the page are handed through ACTION_VIEW to whichever app
			// handles the URL, instead of being fetched by the WebView.
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}

	}
}
