/*
 * Checks two new-password entries on the device and, when they match, sends the new password
 * through ModifyPwdProtocol; the reply comes back through the handler field. The save button's
 * listener reads both fields and runs a fixed chain of checks, stopping at the first failure with
 * a toast. Only input that passes every check reaches the protocol. The handler then either
 * finishes the screen on success or clears the fields for one specific server error code. Touches
 * outside the fields hide the keyboard through the input-method manager fetched in onCreate.
 */
package com.caltetor.yb.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.caltetor.yb.protocol.ModifyPwdProtocol;
import com.caltetor.yb.user.UserInfo;
import com.caltetor.yb.utils.ToastUtil;
import com.caltetor.yb.view.ClearEditText;

//修改登陆密码界面
public class ChangePassActivity extends Activity{

	private RelativeLayout backBtn;
	private TextView tv_save;
	private Context mContext;
	private ClearEditText et_input_newPwdOne;
	private ClearEditText et_input_newPwdTwo;
	private InputMethodManager manager;
	private ModifyPwdProtocol modifyPwdProtocol;
    /**
     * Hold the last values read from the two fields; they are reassigned on every save tap.
     */
    String newPsw1;
    String newPsw2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must come before setContentView.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.change_pass_activity);
		mContext = this;
		manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		backBtn = (RelativeLayout) findViewById(R.id.rel_icon_back_sign);
		tv_save = (TextView) findViewById(R.id.tv_save_psw);
		et_input_newPwdOne = (ClearEditText) findViewById(R.id.et_input_new_psw_one);
		et_input_newPwdTwo = (ClearEditText) findViewById(R.id.et_input_new_psw_two);
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		tv_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				//获取到输入框中的内容转换String
				newPsw1 = et_input_newPwdOne.getText().toString();
				newPsw2 = et_input_newPwdTwo.getText().toString();
				//获取到当前手机用户的号码
				UserInfo.getInstance().getUserPhoneNum();
				//判断输入框中的逻辑
				//判断文本框1是否为空
				if (newPsw1.equals("")||newPsw1.equals(null)) {
                    ToastUtil.showToast(ChangePassActivity.this,getResources().getString(R.string.password_cannot_null),Toast.LENGTH_LONG);
				}else if (newPsw1.length()!=6) {//判断长度是否为六位
					ToastUtil.showToast(ChangePassActivity.this,getResources().getString(R.string.password_must_six),Toast.LENGTH_LONG);
				}else if (newPsw2.equals("")||newPsw2.equals(null)) {
					//文本框2是否为空
					ToastUtil.showToast(ChangePassActivity.this,getResources().getString(R.string.password_cannot_null),Toast.LENGTH_LONG);
				}else if (newPsw2.length() !=6) {
					//判断长度是否为六位
					ToastUtil.showToast(ChangePassActivity.this,getResources().getString(R.string.password_must_six),Toast.LENGTH_LONG);
				}
				
				else if (!newPsw1.equals(newPsw2)) {
					ToastUtil.showToast(ChangePassActivity.this,getResources().getString(R.string.password_error),Toast.LENGTH_LONG);
					et_input_newPwdOne.setText("");
					et_input_newPwdTwo.setText("");
					et_input_newPwdOne.requestFocus();//获取焦点
				}
				//如果验证都通过，则调用接口开始修改
				else{
					// The protocol object is created on first use and reused on later taps; each
					// tap sets its parameter again before a new request.
					if (modifyPwdProtocol==null) {
						modifyPwdProtocol=new ModifyPwdProtocol();
					}
					modifyPwdProtocol.setParams(newPsw1);
					modifyPwdProtocol.request(handler);
				}
			}
		});
	}
	/**
	 * Created while the activity is constructed, so it binds to the main thread's looper and its
	 * callbacks can touch views directly.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// A connection failure gives no feedback; the user can tap save again.
			case Constants.MSG_connectWrong:
				break;
			case Constants.MSG_error:
				ErrorDto err = (ErrorDto) msg.obj;
				// Only error code 10019 shows a message and clears the fields; any other error
				// code leaves the screen as it was.
				if (err.getCode() == 10019) {
					ToastUtil.showToast(mContext, getResources().getString(R.string.verify_oldpsw_error),Toast.LENGTH_LONG);
					et_input_newPwdOne.setText("");
					et_input_newPwdTwo.setText("");
					et_input_newPwdOne.requestFocus();
				}
				break;
			case Constants.MSG_modifyUserPsw:
				//修改登录密码成功后，显示修改成功然后结束当前界面
				ToastUtil.showToast(mContext,getResources().getString(R.string.modify_password_success),Toast.LENGTH_LONG);
				finish();
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * 触屏时关闭键盘
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only a down event with a focused view attached to a window hides the keyboard; the event
		// is still passed on to the default handling.
		if (event.getAction() == MotionEvent.ACTION_DOWN
				&& getCurrentFocus() != null
				&& getCurrentFocus().getWindowToken() != null) {
			manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
		return super.onTouchEvent(event);
	}
}
