/*
 * Shows the rules page at Constants.BASE_URL + "rules" in a WebView. A modal loading dialog is
 * opened in onCreate and dismissed when the page finishes or the activity is destroyed.
 */
package com.caltetor.yb.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.caltetor.yb.R;
import com.caltetor.yb.constants.Constants;

/**
 * 用户规则页（关于页进入），WebView 显示服务器上的规则页面
 */
public class YoRulesActivity extends BaseActivity {
	private static final String URL_RULES = Constants.BASE_URL + "rules";

	private Dialog loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yo_rules);
		findViewById(R.id.team_yo_ruels_back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		WebView webView = (WebView) findViewById(R.id.webView_yo_reules);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// loading is assigned later in onCreate but before loadUrl, so it is already set
				// by the time any page can finish.
				if (loading.isShowing()) {
					loading.dismiss();
				}
			}
		});
		loading = new AlertDialog.Builder(this).create();
		loading.setCanceledOnTouchOutside(false);
		loading.show();
		loading.setContentView(R.layout.dialog_loading);
		webView.loadUrl(URL_RULES);
	}

	@Override
	protected void onDestroy() {
		// Dismissed here so the dialog is not left on screen after the activity goes away.
		if (loading.isShowing()) {
			loading.dismiss();
		}
		super.onDestroy();
	}
}
