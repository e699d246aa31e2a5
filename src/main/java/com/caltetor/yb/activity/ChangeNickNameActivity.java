/*
 * Lets the user edit their nickname and saves it to the server through ModifyUserInfoProtocol. A
 * save tap checks the text, sends the request and leaves the screen open. The reply arrives in
 * handler, which on success stores the name in the UserInfo singleton and returns it to the caller
 * under NICKNAME_RESULT_CODE before closing. Connection and server errors only show a toast, so
 * the user can edit and tap again.
 */
package com.caltetor.yb.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caltetor.base.bean.ErrorDto;
import com.caltetor.yb.R;
import com.caltetor.yb.constants.Constants;
import com.caltetor.yb.protocol.ModifyUserInfoProtocol;
import com.caltetor.yb.user.UserInfo;
import com.caltetor.yb.utils.ToastUtil;
import com.caltetor.yb.view.ClearEditText;

public class ChangeNickNameActivity extends BaseActivity {

	private Context mContext;
	private RelativeLayout backBtn;
	/**
	 * Used instead of RESULT_OK, so the caller has to match 5 to read the "nickname" extra.
	 */
	public static final int NICKNAME_RESULT_CODE=5;
	private TextView saveBtn;
	private ClearEditText nickNameEditText;
	private InputMethodManager manager;
	private String tempNickName;
	/**
	 * Holds the text sent by the latest save tap; the success branch reports and stores this
	 * value.
	 */
	private String nickname;
	
	private ModifyUserInfoProtocol modifyUserInfoProtocol;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.change_nickname_activity);
		mContext = this;
		String nicknameold = getIntent().getStringExtra("nicknameold");
		backBtn = (RelativeLayout) findViewById(R.id.rel_icon_back);
		backBtn.setClickable(true);
		saveBtn = (TextView) findViewById(R.id.change_nickname_save);
		nickNameEditText = (ClearEditText) findViewById(R.id.nickname_edit_text);
		// An empty "nicknameold" string leaves the field empty without setting the hint; only a
		// missing extra sets it.
		if(nicknameold != null && nicknameold.length() >= 1){
			nickNameEditText.setText(nicknameold);
			nickNameEditText.setSelection(nickNameEditText.getText().length());
		}else if(nicknameold == null){
			nickNameEditText.setHint(getResources().getString(R.string.input_nickname));
		}
		initListenering();
		manager = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
	}
	
	private void initListenering(){
		nickNameEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				tempNickName = s.toString();
			}
		});
		
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		
		saveBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Created once and reused for every later tap.
				if(modifyUserInfoProtocol == null){
					modifyUserInfoProtocol = new ModifyUserInfoProtocol();
				}
				nickname = nickNameEditText.getEditableText().toString();
				if("".equals(nickname)){
					ToastUtil.showToast(ChangeNickNameActivity.this, getResources().getString(R.string.toast_nickname_empty), Toast.LENGTH_LONG);
					return;
				}
				
				// Accepts 2 to 16 characters that do not start with '_': "Bo" passes, while "B",
				// "_Bob" and any 17-character name fail.
				if (nickname.length() >= 2 && nickname.length() <= 16 && nickname.charAt(0) != '_') {
					modifyUserInfoProtocol.setParams(nickname, null, null, null);
					modifyUserInfoProtocol.request(handler);
				}else{
					//提示昵称非法
					ToastUtil.showToast(ChangeNickNameActivity.this, getResources().getString(R.string.toast_nickname_illegal), Toast.LENGTH_LONG);
				}
			}
		});
	}
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == Constants.MSG_connectWrong){//连接错误
				ToastUtil.showToast(mContext, R.string.connect_error, Toast.LENGTH_LONG);
			}else if (msg.what == Constants.MSG_error) { //预定义错误，由框架填充了msg
				ErrorDto err = (ErrorDto) msg.obj;
				ToastUtil.showToast(mContext, err.getMsg(), Toast.LENGTH_LONG);
			}else if (msg.what == Constants.MSG_modifyUserInfo) { //修改用户信息
				Intent resultIntent = new Intent();
				resultIntent.putExtra("nickname", nickname);
				UserInfo.getInstance().setUserNickName(nickname);
				ChangeNickNameActivity.this.setResult(NICKNAME_RESULT_CODE,resultIntent);
				finish();
			}
		}
	};
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Taps that no view consumed land here, so touching empty space hides the soft keyboard
		// when a focused view with a window token exists.
		if ((event.getAction() == MotionEvent.ACTION_DOWN)) {
			if(getCurrentFocus() == null || getCurrentFocus().getWindowToken() == null){
				return super.onTouchEvent(event);
			}
			manager.hideSoftInputFromWindow(((ChangeNickNameActivity.this).getCurrentFocus()).getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		
		return super.onTouchEvent(event);
	}
}
