/*
 * Shows one system message. It reads the message id, read status, page address and title from the
 * launching intent, then loads the page in a WebView behind a modal loading dialog that closes
 * when the page finishes. When the status is 1 and an id is present, it also sends a mark-as-read
 * request through SysMsgReadProtocol. Only error replies are acted on, by showing the error text
 * as a long toast.
 */
package com.caltetor.yb.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.caltetor.base.bean.ErrorDto;
import com.caltetor.yb.R;
import com.caltetor.yb.constants.Constants;
import com.caltetor.yb.protocol.SysMsgReadProtocol;
import com.caltetor.yb.user.UserInfo;
import com.caltetor.yb.utils.ToastUtil;

/**
 * 系统消息详情页：WebView 打开消息的 contentUrl，未读消息打开即标记已读
 */
public class SystemsMegsDetailActivity extends BaseActivity {

	private Context mContext;
	private WebView mWebView;
	private Dialog loading;
	private SysMsgReadProtocol msgReadProtocol;

	/**
	 * Receives protocol replies; any message whose what is not Constants.MSG_error is ignored, so
	 * a successful mark-as-read changes nothing on screen.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == Constants.MSG_error) {
				ErrorDto err = (ErrorDto) msg.obj;
				ToastUtil.showToast(mContext, err.getMsg(), Toast.LENGTH_LONG);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sysmegs_detail);
		mContext = this;
		// Read as a serializable Long so a missing extra gives null, which later skips the read
		// request.
		Long sysMsgId = (Long) getIntent().getSerializableExtra("sysMsgId");
		// Defaults to 0 when the extra is absent, which is treated as not unread.
		int status = getIntent().getIntExtra("status", 0);
		String contentUrl = getIntent().getStringExtra("contentUrl");
		String title = getIntent().getStringExtra("title");

		TextView titleTv = (TextView) findViewById(R.id.sysmegs_detail_title);
		if (title != null) {
			titleTv.setText(title);
		}
		findViewById(R.id.sysmegs_detail_back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mWebView = (WebView) findViewById(R.id.webView_yo_allowe);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				dismissLoadingDialog();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link is consumed here: http and https addresses (both start with "http")
				// load in this same WebView, and any other scheme is dropped instead of being
				// handed to another app.
				if (url.startsWith("http")) {
					view.loadUrl(url);
				}
				return true;
			}
		});
		mWebView.setWebChromeClient(new WebChromeClient());
		mWebView.loadUrl(contentUrl);
		// Shown after loadUrl is issued; onPageFinished dismisses it.
		showLoadingDialog();

		// 状态1为未读
		if (status == 1 && sysMsgId != null) {
			msgReadProtocol = new SysMsgReadProtocol();
			msgReadProtocol.setParams(UserInfo.getInstance().getUserId(), sysMsgId);
			msgReadProtocol.request(handler);
		}
	}

	private void showLoadingDialog() {
		// Builds a fresh dialog only when none is on screen, so repeated calls don't stack
		// dialogs.
		if (loading == null || !loading.isShowing()) {
			loading = new AlertDialog.Builder(mContext).create();
			loading.setCanceledOnTouchOutside(false);
			loading.show();
			// Set after show() so the loading layout replaces the content the AlertDialog builds
			// when it is shown.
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
		// Dismissed before super.onDestroy so the dialog window does not outlive the activity.
		dismissLoadingDialog();
		super.onDestroy();
	}
}
