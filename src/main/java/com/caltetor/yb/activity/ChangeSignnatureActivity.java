/*
 * Edits the user's signature: the current text arrives as the "signold" extra, and save sends the
 * field's text through ModifyUserInfoProtocol with the handler as the callback. On the success
 * message, the sent text is returned to the caller under "sign" and the screen closes. Connection
 * and server errors only show toasts. The sign field carries the value from the tap that made the
 * request to the reply that reports it.
 */
package com.caltetor.yb.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caltetor.base.bean.ErrorDto;
import com.caltetor.yb.R;
import com.caltetor.yb.constants.Constants;
import com.caltetor.yb.protocol.ModifyUserInfoProtocol;
import com.caltetor.yb.utils.ToastUtil;

/**
 * 修改签名页面
 *
 */
public class ChangeSignnatureActivity extends BaseActivity {

	/**
	 * Passed to setResult as the result code itself, so a caller has to compare against 6 rather
	 * than RESULT_OK.
	 */
	public static final int SIGN_RESULT_CODE=6;
	private Context mContext;
	private TextView saveBtn;
	private RelativeLayout backBtn;
	private EditText signEditText;
	private String sign;
	private ModifyUserInfoProtocol modifyUserInfoProtocol;
	private InputMethodManager manager;
	@SuppressLint("HandlerLeak")
	private Handler handler=new Handler(){
		@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		if(msg.what==Constants.MSG_connectWrong){
			ToastUtil.showToast(mContext,R.string.connect_error,Toast.LENGTH_LONG);
		}else if(msg.what==Constants.MSG_error){
			ErrorDto error=(ErrorDto) msg.obj;
			// The server's own message from the ErrorDto is shown, and the screen stays open for
			// another attempt.
			ToastUtil.showToast(mContext,error.getMsg(),Toast.LENGTH_LONG);
		}else if(msg.what==Constants.MSG_modifyUserInfo){
			Intent intent=new Intent();
			intent.putExtra("sign", sign);
			setResult(SIGN_RESULT_CODE,intent);
			finish();
		}
	}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Here the title feature is requested even before super.onCreate, which still puts it
		// ahead of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_signature_activity_setting);
		mContext=this;
		backBtn=(RelativeLayout) findViewById(R.id.rel_icon_back_signature_setting);
		saveBtn=(TextView) findViewById(R.id.change_sign_save_setting);
		signEditText=(EditText) findViewById(R.id.sign_edit_text_setting);
		initListenering();
		String signold=getIntent().getStringExtra("signold");
		// An absent or empty old signature leaves the field empty; otherwise the field is
		// prefilled with the cursor at the end.
		if(null==signold||signold.length()<1){
			
		}else{
			signEditText.setText(signold);
			signEditText.setSelection(signEditText.getText().length());
		}
		manager=(InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	}
	private void initListenering() {
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		saveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(null==modifyUserInfoProtocol){
					modifyUserInfoProtocol=new ModifyUserInfoProtocol();
				}
				// The text is sent untrimmed and unchecked, so an empty field submits an empty
				// signature.
				sign=signEditText.getEditableText().toString();
				modifyUserInfoProtocol.setParamsSign(sign);
				modifyUserInfoProtocol.request(handler);
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only a down event with a focused, window-attached view hides the keyboard; the event
		// still goes to the default handling.
		if (event.getAction() == MotionEvent.ACTION_DOWN
				&& getCurrentFocus() != null
				&& getCurrentFocus().getWindowToken() != null) {
			manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
		return super.onTouchEvent(event);
	}
}
