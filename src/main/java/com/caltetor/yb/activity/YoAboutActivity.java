/*
 * Shows the about screen. Back closes it, the rules button opens YoRulesActivity, and the version
 * button runs a manual update check through the Umeng update agent. The check starts only when
 * NetworkUtils reports a network; otherwise a toast reports a poor network. The result listener is
 * installed before forceUpdate so the outcome reaches it.
 */
package com.caltetor.yb.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.caltetor.yb.R;
import com.caltetor.yb.app.Config;
import com.caltetor.yb.utils.NetworkUtils;
import com.caltetor.yb.utils.ToastUtil;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

/* about页 */

public class YoAboutActivity extends BaseActivity{

	private ImageView mBackBtn;
	private TextView mBtUserRules, mBtnDetectNewVersion;

	private Context mContext;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yo_about_avtivity);
		mContext = this;
		mBtUserRules = (TextView)findViewById(R.id.bt_userRules);
		mBtnDetectNewVersion = (TextView)findViewById(R.id.bt_detect_new_version);
        mBackBtn = (ImageView)findViewById(R.id.yo_about_back_btn);

		initListening();
	}
	
	/** 初始化事件处理 */
	private void initListening(){

        mBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mBtUserRules.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(YoAboutActivity.this, YoRulesActivity.class);
				startActivity(intent);
			}
		});
		
		mBtnDetectNewVersion.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//请求更新
				if(NetworkUtils.isNetworkAvailable(mContext)){
					// Registered on each press, before the check starts, so this screen gets the
					// status of the check it started.
					UmengUpdateAgent.setUpdateListener(new UmengUpdateListener(){
						@Override
						public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
							switch (updateStatus) {
								// Status 1 means no newer version; the toast shows the current
								// version name read from Config.
								case 1: //has no update
									String clientVersion = Config.getVersionName(mContext);
									Toast.makeText(mContext, "当前版本已经是最新版本(V"+clientVersion+")", Toast.LENGTH_LONG).show();
									break;
								case 3: //time out
									// Status 3 is a time-out and shows the short time-out toast
									// from resources.
									Toast.makeText(mContext, R.string.toast_update_time_out, Toast.LENGTH_SHORT).show();
									break;
								// Any other status shows nothing from this screen.
								default:
									break;
							}
						}
					});
					UmengUpdateAgent.forceUpdate(mContext);
				}else{
					ToastUtil.showToast(mContext, "网络不给力", Toast.LENGTH_LONG);
				}
				
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

}
