/*
 * Welcome screen that starts the push service and offers two buttons, one opening LoginActivity
 * and the other opening RegistActivity.
 */
package com.caltetor.yb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.caltetor.yb.R;

/**
 * 欢迎界面
 *
 */
public class IndexActivity extends BaseActivity implements View.OnClickListener{
	private TextView tvLoginBtn;
	private TextView tvRegBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The push SDK is initialized here, before the layout is set, each time this screen is
		// created.
		JPushInterface.init(this);
		
		setContentView(R.layout.activity_main);
		tvLoginBtn = (TextView) findViewById(R.id.login_btn);
		tvRegBtn = (TextView) findViewById(R.id.register_btn);
		
		tvLoginBtn.setOnClickListener(this);
		tvRegBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The buttons are told apart by view id; any other id falls to default and is ignored.
		switch (v.getId()) {
		case R.id.login_btn:
			Intent loginIntent = new Intent();
			loginIntent.setClass(IndexActivity.this, LoginActivity.class);
			startActivity(loginIntent);
			break;
		case R.id.register_btn:
			Intent registerIntent = new Intent();
			registerIntent.setClass(IndexActivity.this, RegistActivity.class);
			startActivity(registerIntent);
			break;

		default:
			break;
		}
	}
}
